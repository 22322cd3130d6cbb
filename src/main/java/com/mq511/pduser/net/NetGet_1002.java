/*
 * Sends request 1002 with os_type fixed at 1 and returns the "data" string of a successful reply.
 * Unlike NetGetComment, it saves the reply's random only when the result equals RESULT_SUCCESS, so
 * a failing reply leaves the previously stored value in place. Server failures return result and
 * msg, a reply that cannot be parsed or has no "data" key gives ERROR_JSON, and NetConnection
 * failures pass straight through.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询终端信息
 *
 */
public class NetGet_1002 {

	public interface Callback {
		void onSuccess(String aJson);

		void onFail(int aResult, String aMsg);
	}

	public NetGet_1002(final Callback aCallback) {
		JSONObject data = new JSONObject();
		try {
			// A constant with no input from the caller, so every 1002 request carries the same
			// data.
			data.put("os_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1002, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
			@Override
			public void onSuccess(String aJsonResponse) {

				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						// Read only on the success branch, so the stored random changes only after
						// a successful reply.
						String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);

						if (aCallback != null) {
							aCallback.onSuccess(obj.getString("data"));
						}
					} else {
						if (aCallback != null) {
							// optString returns "" when msg is absent, so callers can get an empty
							// message.
							aCallback.onFail(result, obj.optString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (aCallback != null) {
						// Also covers a null or empty body, because new JSONObject then throws.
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
