/*
 * Requests one page of command 1037 for a shop id, 30 per page, sending it with the token id
 * through NetConnection. Each parsed reply refreshes the stored random value first. A success
 * result then hands the data string to onSuccess, and any other result hands the code and message
 * to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 店铺优惠券列表
		@param   数据	{1037, shop_id 店铺id号,  page 第几页, size 每页条数}
*/
public class NetGet_1037 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1037(int shopId, int page, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			data.put("shop_id", shopId);
			data.put("page", page);
			// Size is fixed at 30, and callers choose only the shop and page.
			data.put("size", 30);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1037, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 更新随機數
							String random = obj.optString("random");
							// Replaced even when the result is a failure.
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
