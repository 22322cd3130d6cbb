/*
 * Requests one page of command 1018 for the logged-in user, 30 per page, and sends it with the
 * token id through NetConnection. The handler parses the reply. Only a success result stores the
 * returned random value and passes the data string on, while other results pass the code and
 * message to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/*============
		@param   数据	{ 1018, "page":第几页, "size": 每页显示多少条,	"u_id": 用户ID }
*/
public class NetGet_1018 {

	// 回调接口
	public interface Callback {
		public void onFail(int aResult, String aMsg);

		public void onSuccess(String aData);
	}

	public NetGet_1018(int page, Callback aCallback) {
		// 数据
		JSONObject data = new JSONObject();
		try {
			data.put("page", page);
			data.put("size", 30);
			// The user id is read from MyApplication when the request is built.
			data.put("u_id", MyApplication.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		// 连接
		new NetConnection(1018, MyApplication.getInstance().getTokenId(), data,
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
								// Only successful replies change the stored random value here.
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
								// Also reached when data is missing, since getString throws then,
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
