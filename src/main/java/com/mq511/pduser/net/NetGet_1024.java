/*
 * Requests one page of command 1024 for the logged-in user, 30 per page, through NetConnection
 * with the token id. Each parsed reply refreshes the stored random value before its result is
 * checked. Success hands the data field as a string to onSuccess, and anything else hands the
 * result code and message to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 我的优惠券
		@param   数据	{ 1024, "u_id": 用户id, "page":第几页, "size": 每页显示多少条 }
*/
public class NetGet_1024 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1024(int page, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			data.put("u_id", MyApplication.getInstance().getUserId());
			data.put("page", page);
			// Size is always 30, and only the page comes from the caller.
			data.put("size", 30);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1024, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 更新随機數
							String random = obj.optString("random");
							// Runs even when result is not a success.
							MyApplication.getInstance().setRandom(random);

							// 数据
							int result = obj.optInt("result"); // 1成功
							// optInt reads a missing or non-numeric result as 0 before this
							// comparison.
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
								// Also reached when data is missing, as getString throws then, or
								// when the caller's onSuccess throws.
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
