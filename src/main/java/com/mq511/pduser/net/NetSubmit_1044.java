/*
 * Sends a coupon check to NetConnection with code 1044 and the session token: the record id, the
 * code under use_code, and the user id. A reply whose result equals RESULT_SUCCESS stores "random"
 * in MyApplication and passes "data" to onSuccess; other results pass the code and "msg" to
 * onFail. Parse errors and a missing "data" become onFail with ERROR_JSON, and NetConnection's own
 * failures are forwarded as received.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1044 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 劵验证
	 */
	public NetSubmit_1044(int id,String code,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			// The caller's code parameter is sent under the key use_code.
			data.put("use_code", code);
			data.put("u_id", MyApplication.getInstance().getUserId());

		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1044, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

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
