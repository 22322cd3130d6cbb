/*
 * Builds a shop search request, command 1014, from the stored position, a keyword, a filter type
 * and a page, and sends it with the token id through NetConnection. The inner handler first stores
 * the reply's random value. It then passes the data field as a string to onSuccess, or the result
 * code and message to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 店铺搜索
		@param   数据	{ 1014, "longitude": 经度, "latitude": 纬度, "key": 搜索词, "type": 筛选类型, "page": 第几页, "size": 每页显示多少条 }
*/
public class NetGet_1014 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1014(String keyword, int type, int page, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			// Position is read from MyApplication when the request is built, not when the reply
			// comes back.
			data.put("longitude", MyApplication.getInstance().mLongitude);
			data.put("latitude", MyApplication.getInstance().mLatitude);
			data.put("key", keyword);
			data.put("type", type);
			data.put("page", page);
			// Page size is fixed at 30, and callers only pick the page.
			data.put("size", 30);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1014, MyApplication.getInstance().getTokenId(), data,
				new NetConnection.Callback() {
					@Override
					public void onSuccess(String aJsonResponse) {
						// 成功
						try {
							JSONObject obj = new JSONObject(aJsonResponse);

							// 更新随机數
							String random = obj.optString("random");
							// This is stored before result is checked, so failed replies also
							// replace the random value.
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
								// Also reached when data is absent, since getString throws then,
								// or when the caller's onSuccess throws.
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
