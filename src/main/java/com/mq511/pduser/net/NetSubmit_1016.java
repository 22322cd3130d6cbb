/*
 * Posts a shop id, the current user's id and a comment under command 1016, and hands the reply's
 * data string back through its Callback. The body goes through NetConnection with the stored token
 * id. On success the reply's random value is saved, and error results, parse failures and
 * transport failures reach onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  店铺评论
 */
public class NetSubmit_1016 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  public NetSubmit_1016(int shopId,String comment,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("shop_id", shopId);
      data.put("u_id", MyApplication.getInstance().getUserId());
      // A null comment is dropped from the body by JSONObject.put instead of being sent.
      data.put("comment", comment);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1016, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            String random = obj.optString("random");
            MyApplication.getInstance().setRandom(random);
            // Every callback use is guarded by a null check, so a null callback still sends the
            // request but reports nothing back.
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
