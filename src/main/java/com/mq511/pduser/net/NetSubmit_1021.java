/*
 * Reports the device's current position for an order under command 1021, and returns the reply's
 * data string through its Callback. Unlike most of these requests it sends no user id. The
 * coordinates are read from MyApplication's mLongitude and mLatitude fields at the moment the
 * constructor runs.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新地址
 */
public class NetSubmit_1021 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  /**
   * The location fields on MyApplication must hold the position to report before this is
   * constructed, because later changes are not picked up by this request.
   */
  public NetSubmit_1021(int orderId,final NetSubmit_1021.Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("order_id", orderId);
      data.put("longitude", MyApplication.getInstance().mLongitude);
      data.put("latitude", MyApplication.getInstance().mLatitude);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
    }
    new NetConnection(1021, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            // random is replaced only when the server reports success.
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
        // Transport errors reach the caller with NetConnection's code and message untouched.
        if (aCallback != null) {
          aCallback.onFail(aResult, aMsg);
        }
      }
    });
  }
}
