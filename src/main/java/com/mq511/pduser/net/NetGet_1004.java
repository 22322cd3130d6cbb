/*
 * Asks the server, with request 1004, for nearby driver data within the given distance. The single
 * int distance goes into the data object as is, then NetConnection sends it with the current
 * token. A successful reply updates the stored random and hands back the raw "data" string for the
 * caller to parse. Other results return the server's code and msg, and parse errors are reported
 * as ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取以我为中心，distance距离(单位：m)的范围的附近司机信息
 */
public class NetGet_1004 {

	public interface Callback {
		void onSuccess(String aJson);

		void onFail(int aResult, String aMsg);
	}

	public NetGet_1004(int distance, final Callback aCallback) {
		JSONObject data = new JSONObject();
		try {
			// The value is not checked, so 0 or a negative distance is sent unchanged and the
			// server decides what it means.
			data.put("distance", distance);
		} catch (JSONException e1) {
			e1.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1004, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
			@Override
			public void onSuccess(String aJsonResponse) {

				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						// Saved only after success, as in NetGet_1002.
						String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);

						if (aCallback != null) {
							// Returned as a string, not parsed, so an empty list reaches the
							// caller as the raw text of the reply.
							aCallback.onSuccess(obj.getString("data"));
						}
					} else {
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
					// Gets the code and message chosen in NetConnection, either ERROR_SERVER or
					// ERROR_JSON.
					aCallback.onFail(aResult, aMsg);
				}
			}

		});
	}

}
