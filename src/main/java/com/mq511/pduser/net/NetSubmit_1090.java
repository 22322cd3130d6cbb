/*
 * Submits request 1090 with an order id, a shop id and a code sent as "use_code", using the app's
 * stored token, and reports the outcome through Callback. A successful reply stores the reply's
 * "random" in MyApplication and then hands the caller the "result" field read back as text, rather
 * than a "data" payload. Failure codes and parse errors go to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1090 {
	public NetSubmit_1090(int orderId ,int shop_id,String code,final Callback aCallback) {
		JSONObject data = new JSONObject();
		try {
			data.put("order_id", orderId);
			data.put("shop_id", shop_id);
			data.put("use_code",code);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1090, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					int result = obj.optInt("result");
					if(result == SysConstants.RESULT_SUCCESS){
						String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
						if (aCallback != null) {
							// The caller gets the "result" field, which has just been matched
							// against RESULT_SUCCESS, so onSuccess carries only the status and no
							// reply content.
							aCallback.onSuccess(obj.getString("result"));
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
