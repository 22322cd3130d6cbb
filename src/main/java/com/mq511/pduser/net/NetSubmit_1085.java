/*
 * Sends request 1085 with a single "id" field through NetConnection using the app's stored token,
 * and turns the reply into a Callback result. On a reply whose result equals RESULT_SUCCESS it
 * first stores the reply's "random" value in MyApplication and then hands the "data" text to the
 * caller. Any other result code, an unparsable reply or a missing "data" field ends in onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 网络接口 1085
 *
 */
public class NetSubmit_1085 {

	/**
	 * The constructor starts the request itself, so creating the object is the submission and
	 * there is no separate send call.
	 */
	public NetSubmit_1085(int id, final Callback aCallback) {
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1085, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {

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
