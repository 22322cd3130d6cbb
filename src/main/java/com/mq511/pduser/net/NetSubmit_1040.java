/*
 * Sends the contact, phone, license number, license image and coordinates for the given shop_id to
 * NetConnection with code 1040 and the session token; no user id is added. A payload error calls
 * onFail with ERROR_JSON and returns before any request is made. On a parsed reply, the "random"
 * field is written to MyApplication first, whatever the result. Then RESULT_SUCCESS gives
 * onSuccess the "data" text, and other results give onFail the code and "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1040 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 提交商铺信息更新
	 */
	public NetSubmit_1040(int shop_id,String contact,String phone,String license_number,
			String license_img,double longitude,double latitude,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("shop_id", shop_id);
			data.put("contact", contact);
			data.put("phone", phone);
			data.put("license_number", license_number);
			data.put("license_img", license_img);
			// A NaN or infinite coordinate makes put throw, which sends control to the catch.
			data.put("longitude", longitude);
			data.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
			return;
		}

		new NetConnection(1040, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					final String random = obj.optString("random");
					MyApplication.getInstance().setRandom(random);
					final int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						if (aCallback != null) {
							aCallback.onSuccess(obj.getString("data"));
						}
					}else {
						if (aCallback != null) {
							aCallback.onFail(result, obj.optString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (aCallback != null) 
					{
						aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
					}
				}

			}

			// Errors reported by NetConnection itself pass through with their own code and
			// message.
			@Override
			public void onFail(int aResult, String aMsg) {
				if (aCallback != null) {
					aCallback.onFail(aResult, aMsg);
				}
			}
		});
	}
}
