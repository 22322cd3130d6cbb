/*
 * Sends the current user's id together with a version string, a device description and an error
 * message under command 1095. The reply's data field is passed back through the Callback. The JSON
 * body is built first and posted through NetConnection with the stored token id. The reply's
 * random value is then saved in MyApplication, and a non-success result, a parse failure or a
 * transport failure each reach onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1095 {
  public interface Callback {
    public void onSuccess(String aResult);

    public void onFail(int aErrorCode, String aMsg);
  }

  public NetGet_1095(String version, String phone_info,String error_msg,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {

      data.put("u_id", MyApplication.getInstance().getUserId());
      data.put("version", version);
      data.put("phone_info",phone_info);
      data.put("error_msg",error_msg);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1095, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          // random is stored whatever the result turns out to be.
          String random = obj.optString("random");
          MyApplication.getInstance().setRandom(random);
          // optInt gives 0 when result is absent, so such a reply is judged only by how 0 compares
          // with RESULT_SUCCESS.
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
          // All parsing exceptions, including a missing data key, collapse into the one ERROR_JSON
          // code.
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
