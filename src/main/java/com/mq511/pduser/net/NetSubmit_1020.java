/*
 * Submits a booking for a shop under command 1020 and returns the reply's data string through its
 * Callback. The body carries the shop id, the current user's id, the booking content and a contact
 * phone. When NetConnection delivers the reply, a success result stores its random value and calls
 * onSuccess; a failing result, a parse error or a transport error calls onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺预约留单
 */
public class NetSubmit_1020 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  public NetSubmit_1020(int shopId,String bespeakContent,String bespeakPhone,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("shop_id", shopId);
      data.put("u_id", MyApplication.getInstance().getUserId());
      data.put("bespeak_content", bespeakContent);
      // bespeakPhone is sent as given with no format check here, and a null value leaves the key
      // out of the body.
      data.put("bespeak_phone", bespeakPhone);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1020, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          int result = obj.optInt("result");
          // Only a result equal to RESULT_SUCCESS counts as success. Any other code, including the
          // 0 that optInt returns for a missing field, goes to onFail with the server's msg.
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
        if (aCallback != null) {
          aCallback.onFail(aResult, aMsg);
        }
      }
    });
  }
}
