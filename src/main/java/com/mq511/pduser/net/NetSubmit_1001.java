/*
 * Posts a token, a fixed os_type of 1 and the app's versionName under command 1001, and returns
 * the reply's data string through its Callback. No u_id is sent. The token argument travels in the
 * body, while NetConnection separately receives the token id stored in MyApplication.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户数据(手机端自动登录)
 */
public class NetSubmit_1001 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  public NetSubmit_1001(String token, final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("token", token);
      data.put("os_type", 1);
      // versionName is read at call time, so getAppInfo() must already return an object when this
      // runs.
      data.put("version_no", MyApplication.getInstance().getAppInfo().versionName);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1001, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            // random is stored only when result equals RESULT_SUCCESS, so an error reply leaves
            // the previously saved value in place.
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
        if (aCallback != null) {
          aCallback.onFail(aResult, aMsg);
        }
      }
    });
  }
}
