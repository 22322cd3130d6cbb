/*
 * Sends command 1029 for the logged-in user id with the token id through NetConnection and passes
 * the outcome to Callback. The reply's random value is stored only when result is a success, just
 * before the data string goes to onSuccess. Other results go to onFail with the server's code and
 * message.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 我的品多多
		@param   数据	{ 1029, "u_id": 用户ID	}
*/
public class NetGet_1029 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1029(Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			// Read from MyApplication when the request is built.
			data.put("u_id", MyApplication.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1029, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 数据
							int result = obj.optInt("result"); // 1成功
							// optInt reads a missing or non-numeric result as 0 before this
							// comparison.
							if (result == SysConstants.RESULT_SUCCESS) {
								// 更新随機數
								String random = obj.optString("random");
								MyApplication.getInstance().setRandom(random);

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
							// Connection failures keep NetConnection's code and message.
							aCallback.onFail(aResult, aMsg);
						}
					}
				});
	}
}
