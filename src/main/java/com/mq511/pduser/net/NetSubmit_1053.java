/*
 * Sends the given client identifier as gt_client_id to NetConnection with code 1053 and the
 * session token, then maps the JSON reply onto the caller's two callbacks. RESULT_SUCCESS stores
 * "random" in MyApplication and passes "data" on; other results pass their code and "msg".
 * Unparseable replies or a missing "data" give ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1053 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 绑定个推唯一标识
	 */
	public NetSubmit_1053(String gt_client_id,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			// A null gt_client_id leaves the key out, because put with a null value removes the
			// key instead of storing it.
			data.put("gt_client_id", gt_client_id);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1053, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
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
