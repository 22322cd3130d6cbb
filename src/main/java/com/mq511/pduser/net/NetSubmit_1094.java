/*
 * Submits request 1094 with an "id" plus the current user's id as "u_id", together with the app's
 * token. A RESULT_SUCCESS reply stores the reply's "random" in MyApplication and forwards its
 * "data" text. A different result code forwards the server's code and "msg", while a parse failure
 * or an absent "data" field is reported as ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1094 {
	public NetSubmit_1094(int id,final Callback aCallback) {
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			// u_id is read from MyApplication here rather than passed in, so it is whatever value
			// MyApplication holds at the moment the object is built.
			data.put("u_id", MyApplication.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1094, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					int result = obj.optInt("result");
					if(result == SysConstants.RESULT_SUCCESS){
						String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
						if (aCallback != null) {
							aCallback.onSuccess(obj.getString("data"));
						}
					}else{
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

	public interface Callback {
		void onSuccess(String aData);
		void onFail(int aResult, String aMsg);
	}
}
