/*
 * Sends a shop id and the current user's id under command 1017, then returns the reply's data
 * string through its Callback. The reply's random value is stored in MyApplication before result
 * is examined, so it is updated for both success and error replies. Error results, parse failures
 * and transport failures all go to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1017 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  /**
   * The body carries only the shop id and the user id; nothing else about the shop is sent.
   */
  public NetSubmit_1017(int shopId,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("shop_id", shopId);
      data.put("u_id", MyApplication.getInstance().getUserId());

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1017, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          String random = obj.optString("random");
          MyApplication.getInstance().setRandom(random);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            if (aCallback != null) {
              aCallback.onSuccess(obj.getString("data"));
            }
          } else {
            if (aCallback != null) {
              aCallback.onFail(result, obj.optString("msg"));
            }
          }
        } catch (Exception e) {
          // Any exception during parsing, such as a non-JSON body or a missing data key, is
          // reported with ERROR_JSON and its fixed message.
          e.printStackTrace();
          if (aCallback != null) {
            aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
          }
        }
      }

      @Override
      public void onFail(int aResult, String aMsg) {
        if (aCallback != null) {
          aCallback.onFail(aResult, aMsg);
        }
      }
    });
  }
}
