/*
 * Sends a driver id, an order id, the current user's id and a fixed type of 1 under command 1010,
 * and passes the reply's data string back through its Callback. random is read from the reply and
 * saved first, whatever the result. Then result decides between onSuccess and onFail, and parse or
 * transport errors also reach onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1010 {
  public interface Callback {
    public void onSuccess(String aData);

    public void onFail(int aErrorCode, String aMsg);
  }

  /**
   * Takes the same two ids in the same order as NetSubmit_1006, but adds type to the body and uses
   * a different command number.
   */
  public NetSubmit_1010(int orderId, int driverId,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("d_id", driverId);
      data.put("order_id",orderId);
      data.put("u_id",MyApplication.getInstance().getUserId());
      // type is fixed at 1, so this class can send only that one variant of the request.
      data.put("type", 1);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1010, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          // Because random is saved before result is checked, an error reply also updates the
          // value in MyApplication.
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
