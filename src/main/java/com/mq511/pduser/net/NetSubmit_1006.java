/*
 * Sends an order id, a driver id and the current user's id under command 1006, and returns the
 * reply's raw data string through its Callback. The body is posted through NetConnection with
 * MyApplication's token id. A success result also stores the reply's random value, while a failing
 * result, an unparsable reply or a transport error goes to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1006 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  /**
   * orderId comes first and driverId second; swapping them at a call site sends each id under the
   * other's key.
   */
  public NetSubmit_1006(int orderId, int driverId,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("d_id", driverId);
      data.put("u_id", MyApplication.getInstance().getUserId());
      data.put("order_id",orderId);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1006, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          // An unparsable response, or a missing data key further down, throws and is reported as
          // ERROR_JSON.
          JSONObject obj = new JSONObject(aJsonResponse);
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
        if (aCallback != null) {
          aCallback.onFail(aResult, aMsg);
        }
      }
    });
  }
}
