/*
 * Sends command 1035 for a user id given by the caller, with the token id, through NetConnection.
 * Each parsed reply updates the stored random value before result is checked. Success passes the
 * data field as a string to onSuccess, and other results pass the code and message to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 体验券列表
		@param   数据	{1035, u_id 用户id}
*/
public class NetGet_1035 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1035(int userId, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			// The id comes from the caller, not from MyApplication.
			data.put("u_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		// 连接
		new NetConnection(1035, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 更新随機數
							String random = obj.optString("random");
							// Updated on failure replies as well.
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
							// Connection failures keep NetConnection's own code and message.
							aCallback.onFail(aResult, aMsg);
						}
					}
				});
	}
}
