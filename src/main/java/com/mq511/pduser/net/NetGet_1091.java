/*
 * Requests one page of records for the current user under command 1091 and passes the reply's raw
 * data string back through its own Callback. The JSON body is built from the user id in
 * MyApplication and posted through NetConnection with the stored token id. The reply's random
 * value is then saved, and the result code, a parse error or a transport error is reported to the
 * caller.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1091 {
  /**
   * Callers get either the unparsed data text or a numeric code with a message.
   */
  public interface Callback {
    public void onSuccess(String aData);

    public void onFail(int aErrorCode, String aMsg);
  }

  public NetGet_1091(int page, final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("u_id", MyApplication.getInstance().getUserId());
      data.put("page",page);
      // size is fixed at 30, so callers choose only which page to fetch, not how many rows come
      // back.
      data.put("size",30);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1091, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          // The random value is saved before result is checked, so even an error reply replaces
          // it. An absent key stores an empty string.
          String random = obj.optString("random");
          MyApplication.getInstance().setRandom(random);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            if (aCallback != null && obj.getString("data") != null) {
              aCallback.onSuccess(obj.getString("data"));
            }
          } else {
            if (aCallback != null) {
              aCallback.onFail(result, obj.optString("msg"));
            }
          }
        } catch (Exception e) {
          // Any exception is reported as ERROR_JSON with its fixed message, whether the body is
          // not JSON or the data key is missing.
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
