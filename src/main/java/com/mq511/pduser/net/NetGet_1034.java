/*
 * Sends command 1034 with an empty body and the token id through NetConnection. Only when result
 * is a success does the handler store the returned random value and give the data string to
 * onSuccess. Other results give the code and message to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/*============
		@param   数据	{1034}
*/
public class NetGet_1034 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1034(Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();

		// 连接
		new NetConnection(1034, MyApplication.getInstance().getTokenId(), data,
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
								// Skipped on failure, so the previous random value stays stored.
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
							aCallback.onFail(aResult, aMsg);
						}
					}
				});
	}
}
