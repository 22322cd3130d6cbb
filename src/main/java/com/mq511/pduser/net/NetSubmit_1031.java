/*
 * Sends the given ac_id and the user id to NetConnection with code 1031 and the session token,
 * then reads the JSON reply. A RESULT_SUCCESS result hands "data" to the caller; any other result
 * hands over the code and "msg". The reply's "random" is saved in MyApplication before the result
 * is checked, so a failing reply also replaces it, with an empty string when the field is missing.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	网络请求接口
 */
public class NetSubmit_1031 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	public NetSubmit_1031(int ac_id,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("ac_id", ac_id);
			data.put("u_id",MyApplication.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1031, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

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

			@Override
			public void onFail(int aResult, String aMsg) {
				if (aCallback != null) {
					aCallback.onFail(aResult, aMsg);
				}
			}
		});
	}
}
