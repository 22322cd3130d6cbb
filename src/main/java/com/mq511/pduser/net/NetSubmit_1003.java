/*
 * Submits an invitation code, a phone number and a message code under command 1003, and returns
 * the reply's data string through its Callback. No user id is sent: the body holds only the three
 * arguments and is posted with the token id held by MyApplication.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交推荐码
 */
public class NetSubmit_1003 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  public NetSubmit_1003(String invitCode, String phone,String msgCode, final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("invitation_code", invitCode);
      data.put("phone", phone);
      // JSONObject.put drops the key for a null value, so a null argument is left out of the body
      // instead of being sent as null.
      data.put("msg_code", msgCode);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1003, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            // random is saved only on success, so the earlier value is kept when the server
            // rejects the code.
            String random = obj.optString("random");
            MyApplication.getInstance().setRandom(random);
            if (aCallback != null) {
              aCallback.onSuccess(obj.getString("data"));
            }
          } else {
            if (aCallback != null) {
              // A rejection passes on the server's own result code and msg. msg becomes an empty
              // string if it is absent.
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
