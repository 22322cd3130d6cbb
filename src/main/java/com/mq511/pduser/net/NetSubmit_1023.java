/*
 * Sends the current user's id with two image strings and a name under command 1023, and returns
 * the reply's data string through its Callback. The body is posted with MyApplication's token id.
 * On a success result the reply's random value is saved before onSuccess is called; other results,
 * parse errors and transport errors reach onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1023 {
  public interface Callback {
    public void onSuccess(String aData);

    public void onFail(int aErrorCode, String aMsg);
  }

  /**
   * imgB and imgS go out under img_b and img_s exactly as passed; this class does not read or
   * convert them.
   */
  public NetSubmit_1023(String imgB, String imgS, String name, final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {

      data.put("u_id", MyApplication.getInstance().getUserId());
      data.put("img_b", imgB);
      data.put("img_s", imgS);
      data.put("name", name);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1023, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          // A missing result field reads as 0 through optInt.
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            String random = obj.optString("random");
            MyApplication.getInstance().setRandom(random);
            if (aCallback != null) {
              aCallback.onSuccess(obj.getString("data"));
            }
          } else {
            if (aCallback != null) {
              aCallback.onFail(result, obj.optString("msg"));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (aCallback != null) {
            aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
          }
        }
      }

      @Override
      public void onFail(int aResult, String aMsg) {
        // Transport errors keep NetConnection's own code and message rather than ERROR_JSON.
        if (aCallback != null) {
          aCallback.onFail(aResult, aMsg);
        }
      }
    });
  }
}
