/*
 * Sends a phone number as command 1025 with the token id through NetConnection and reports the
 * reply through Callback. Each parsed reply updates the stored random value first. A success
 * result then gives the data field as a string to onSuccess, while other results give the code and
 * message to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 已绑定手机号
		@param   数据	{1025, phone 手机号码 }
*/
public class NetGet_1025 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1025(String phone, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			// The number is sent as given, with no format check here.
			data.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1025, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 更新随機數
							String random = obj.optString("random");
							// Updated even when the result below is a failure.
							MyApplication.getInstance().setRandom(random);

							// 数据
							int result = obj.optInt("result"); // 1成功
							if (result == SysConstants.RESULT_SUCCESS) {
								if (aCallback != null) {
									aCallback.onSuccess(obj.getString("data"));
								}
							} else {
								if (aCallback != null) {
									aCallback.onFail(result,
											obj.optString("msg"));
								}
							}
						} catch (Exception e) {
							// 异常
							e.printStackTrace();
							if (aCallback != null) {
								// Also reached when data is missing or the caller's onSuccess
								// throws.
								aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
							}
						}
					}

					@Override
					public void onFail(int aResult, String aMsg) {
						// 失败
						if (aCallback != null) {
							// NetConnection failures pass through unchanged.
							aCallback.onFail(aResult, aMsg);
						}
					}
				});
	}
}
