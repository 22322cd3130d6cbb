/*
 * Places an order under command 1005 and ties it to the current user's id. The order is built from
 * a phone number, start and end coordinates with their text positions, a passenger count, two
 * money values, a distance and a message. The body is filled field by field, and if any put fails,
 * onFail is called and the constructor returns before anything is sent. Otherwise the body goes
 * through NetConnection with the stored token id, and the reply's data string, result code or
 * error reaches the callback.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户下单
 */
public class NetSubmit_1005 {
  public interface Callback {
    public void onSuccess(String aData);
    public void onFail(int aErrorCode, String aMsg);
  }

  public NetSubmit_1005(String phone, double sLng, double sLat, String sPosition,double eLng, double eLat,
      String ePosition, int peopleNo, double money, double estimateMoney,int distance,
      String message,final Callback aCallback) {
    JSONObject data = new JSONObject();
    try {
      data.put("u_id", MyApplication.getInstance().getUserId());
      data.put("phone", phone);
      // JSONObject.put throws JSONException for a NaN or infinite double, which is how these
      // coordinate and money fields can make this block fail.
      data.put("start_longitude", sLng);
      data.put("start_latitude", sLat);
      data.put("start_position", sPosition);
      data.put("end_longitude", eLng);
      data.put("end_latitude", eLat);
      data.put("end_position", ePosition);
      data.put("people_number", peopleNo);
      data.put("money", money);
      data.put("estimate_money", estimateMoney);
      data.put("distance", distance);
      // audio always goes out as an empty string; no argument feeds it.
      data.put("audio", "");
      data.put("message", message);

    } catch (JSONException e) {
      e.printStackTrace();
      if (aCallback != null) {
        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
      }
      // Returning here means the caller, already told of the failure, never also gets a reply for
      // a half-built body.
      return;
    }
    new NetConnection(1005, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
      @Override
      public void onSuccess(String aJsonResponse) {
        try {
          JSONObject obj = new JSONObject(aJsonResponse);
          int result = obj.optInt("result");
          if (result == SysConstants.RESULT_SUCCESS) {
            // random is replaced only on a success reply.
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
