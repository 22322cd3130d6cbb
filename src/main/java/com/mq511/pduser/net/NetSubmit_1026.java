/*
 * Builds the order-placing payload from the caller's trip details and the signed-in user id, then
 * hands it to NetConnection with code 1026 and the session token. The inner callback parses the
 * JSON reply. A result equal to RESULT_SUCCESS stores the reply's "random" in MyApplication and
 * passes "data" to the caller; any other result passes its code and "msg". Building, parsing and
 * transport failures all end in the caller's onFail, and with a null aCallback every outcome is
 * dropped.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	网络请求下单接口
 */
public class NetSubmit_1026 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	public NetSubmit_1026(String phone,String depart,double start_longitude,double start_latitude,
			String start_position,double end_longitude,double end_latitude,
			String end_position,double money,double estimate_money,int distance,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("u_id", MyApplication.getInstance().getUserId());
			data.put("phone", phone);
			data.put("depart", depart);
			// A NaN or infinite coordinate or amount makes put throw JSONException; then only onFail is
			// reported and nothing is sent.
			data.put("start_longitude", start_longitude);
			data.put("start_latitude", start_latitude);
			data.put("start_position", start_position);
			data.put("end_longitude", end_longitude);
			data.put("end_latitude", end_latitude);
			data.put("end_position", end_position);
			// people_number is always 0, and audio and message are always empty strings here; the
			// constructor has no parameters for them.
			data.put("people_number", 0);
			data.put("money", money);
			data.put("estimate_money", estimate_money);
			data.put("distance", distance);
			data.put("audio", "");
			data.put("message", "");
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
			return;
		}

		new NetConnection(1026, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					// optInt reads a missing or non-numeric "result" as 0, so such a reply takes
					// the failure branch unless RESULT_SUCCESS is 0.
					int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
						if (aCallback != null) {
							// getString throws when "data" is absent, and the catch below turns
							// that into onFail with ERROR_JSON.
							aCallback.onSuccess(obj.getString("data"));
						}
					}else {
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
