/*
 * Requests the shop list with request 1012. It sends an empty data object, so the request carries
 * only the envelope fields that NetConnection adds. Unlike NetGet_1002, it saves the reply's
 * random before the result check. It then returns either the "data" string or the server's result
 * and msg. Parse failures become ERROR_JSON, and network failures are forwarded as they are.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/**
 * 查询商城列表
 *
 */
public class NetGet_1012 {

	public interface Callback {
		void onSuccess(String aJson);

		void onFail(int aResult, String aMsg);
	}

	public NetGet_1012(final Callback aCallback) {
		// Left empty, since this request takes no parameters; it is still nested under KEY_DATA.
		JSONObject data = new JSONObject();
		new NetConnection(1012, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
			@Override
			public void onSuccess(String aJsonResponse) {

				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					String random = obj.optString("random");
					// Happens even when the result is a failure.
					MyApplication.getInstance().setRandom(random);

					int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						if (aCallback != null) {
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
					aCallback.onFail(aResult, aMsg);
				}
			}

		});
	}

}
