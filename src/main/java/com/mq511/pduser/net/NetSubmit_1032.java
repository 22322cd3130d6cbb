/*
 * Posts the given id under the key ac_id, together with the signed-in user id, through
 * NetConnection with code 1032 and the session token. Every parsed reply stores its "random" in
 * MyApplication, success or not, and the stored value becomes an empty string when the field is
 * absent. A RESULT_SUCCESS result then passes "data" to onSuccess; other codes pass the code and
 * "msg" to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1032 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}
	public NetSubmit_1032(int id,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("ac_id", id);
			data.put("u_id", MyApplication.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1032, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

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

			// Failures reported by NetConnection itself arrive here and are forwarded unchanged.
			@Override
			public void onFail(int aResult, String aMsg) {
				if (aCallback != null) {
					aCallback.onFail(aResult, aMsg);
				}
			}
		});
	}
}
