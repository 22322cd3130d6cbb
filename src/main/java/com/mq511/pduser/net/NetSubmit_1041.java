/*
 * Packs an activity for a shop (city and nearby counts, image, content and start time) into JSON
 * and passes it to NetConnection with code 1041 and the session token; no user id is included. The
 * reply's result decides the path. RESULT_SUCCESS stores "random" in MyApplication and hands
 * "data" to onSuccess; anything else hands the code and "msg" to onFail. Unparseable replies and a
 * missing "data" give ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1041 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 提交活动信息
	 */
	public NetSubmit_1041(int shop_id,int city_number,int near_number,String img,String content,
			String start_time,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("shop_id", shop_id);
			data.put("city_number", city_number);
			data.put("near_number", near_number);
			data.put("img", img);
			data.put("content", content);
			// start_time is sent exactly as the caller's string, with no format check.
			data.put("start_time", start_time);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1041, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					// optInt gives 0 when "result" is absent or not numeric.
					final int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						final String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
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

			@Override
			public void onFail(int aResult, String aMsg) {
				if (aCallback != null) {
					aCallback.onFail(aResult, aMsg);
				}
			}
		});
	}
}
