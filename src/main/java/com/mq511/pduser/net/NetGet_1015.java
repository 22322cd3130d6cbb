/*
 * Asks for one shop's details, command 1015, by sending its id with the token id through
 * NetConnection. Each parsed reply first updates the stored random value. A success result then
 * yields the data field as a string, and any other result yields the code and message.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 店铺详情
		@param   数据	{ 1015, "shop_id": 店铺id }
*/
public class NetGet_1015 {

	// 回调接口
	public interface Callback {
		/**
		 * Gets the server's code and message, NetConnection's own code, or ERROR_JSON when the
		 * reply cannot be read.
		 */
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1015(int shopId, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			data.put("shop_id", shopId);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1015, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 更新随机數
							String random = obj.optString("random");
							// Runs for every parsed reply, failed results included.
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
							// Connection failures reach the caller unchanged.
							aCallback.onFail(aResult, aMsg);
						}
					}
				});
	}
}
