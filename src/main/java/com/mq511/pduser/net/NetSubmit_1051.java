/*
 * Asks whether the ware with the given id may be bought, sending only ware_id through
 * NetConnection with code 1051 and the session token. On RESULT_SUCCESS, "random" is saved to
 * MyApplication and onSuccess receives the reply's "result" value as text, not a "data" field.
 * Other results go to onFail with the code and "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1051 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 验证是否能购买当前商品接口
	 */
	public NetSubmit_1051(int id,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("ware_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1051, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					// A missing or non-numeric "result" reads as 0 through optInt and takes the
					// failure branch unless that equals RESULT_SUCCESS.
					final int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						final String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
						if (aCallback != null) {
							aCallback.onSuccess(obj.getString("result"));
						}
					}else {
						if (aCallback != null) {
							aCallback.onFail(result, obj.optString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (aCallback != null) 
					{
						aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
					}
				}

			}

			@Override
			public void onFail(int aResult, String aMsg) {
				if (aCallback != null) {
					aCallback.onFail(aResult, aMsg);
				}
			}
		});
	}
}
