/*
 * Submits request 1089 carrying an "order_id" through NetConnection with the app's token, and
 * starts it as soon as the object is constructed. A RESULT_SUCCESS reply updates the app-wide
 * "random" value and passes the reply's "data" text to the Callback. Other result codes pass the
 * server's code and "msg" to onFail, and a reply that cannot be parsed is reported as ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1089 {
	public NetSubmit_1089(int orderId ,final Callback aCallback) {
		JSONObject data = new JSONObject();
		try {
			data.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1089, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					int result = obj.optInt("result");
					if(result == SysConstants.RESULT_SUCCESS){
						String random = obj.optString("random");
						// The random value is saved before the caller is notified, so code run
						// from onSuccess already sees the new value.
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
