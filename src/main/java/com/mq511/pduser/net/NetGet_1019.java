/*
 * Requests one page of command 1019 for a shop id, fixed at 30 per page, and sends it with the
 * token id through NetConnection. After parsing, a success result stores the returned random value
 * and hands the data string to onSuccess. Any other result hands the code and message to onFail
 * and leaves the random value as it was.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============ 店铺商品
		@param   数据	{ 1019, "page":第几页, "size": 每页显示多少条,	"shop_id": 店铺id }
*/
public class NetGet_1019 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1019(int shopId, int page, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			data.put("page", page);
			// Size is fixed at 30, and callers only choose the shop and page.
			data.put("size", 30);
			data.put("shop_id", shopId);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1019, MyApplication.getInstance().getTokenId(), data,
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
									// getString throws if data is missing, and the catch below
									// reports that as ERROR_JSON.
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
								aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
							}
						}
					}

					@Override
					public void onFail(int aResult, String aMsg) {
						// 失败
						if (aCallback != null) {
							// Connection failures pass through with NetConnection's own code and
							// message.
							aCallback.onFail(aResult, aMsg);
						}
					}
				});
	}
}
