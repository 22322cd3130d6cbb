/*
 * Sends request 1092, carrying the given id and the current user id, over a NetConnection
 * authenticated with the app's token. It then reports the outcome to the caller's Callback. A
 * successful reply has its "random" value saved on the application and its "data" string passed
 * on. Server error codes, unreadable replies and transport failures all end in onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1092 {
	
	//网络返回回调 接口
	public interface Callback{
		public void onSuccess(String aJsonResponse);
		public void onFail(int aResult, String aMsg);
	}

	public NetSubmit_1092(int id, final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			data.put("u_id", MyApplication.getInstance().getUserId());
		}
		catch (JSONException e) {
			e.printStackTrace();
			if(aCallback != null){
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}
		new NetConnection(1092, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback()
		{
			@Override
			public void onSuccess(String aJsonResponse)
			{
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					int result = obj.optInt("result");
					if(result == SysConstants.RESULT_SUCCESS)
					{
						// The random value from each successful reply is stored app-wide before
						// the caller hears of the success.
						String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
						if(aCallback != null){
							// getString throws if "data" is absent, so such a reply lands in the
							// catch and is reported as ERROR_JSON rather than as success.
							aCallback.onSuccess(obj.getString("data"));
						}
					}
					else {
						if(aCallback != null){
							aCallback.onFail(result, obj.optString("msg"));
						}
					}
				}
				catch (Exception e) {
					// Covers both unparseable response text and a missing "data" field.
					e.printStackTrace();
					if(aCallback != null){
						aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
					}
				}
			}

			@Override
			public void onFail(int aResult, String aMsg)
			{
				if(aCallback != null){
					// Transport failures are passed through with their original code and message.
					aCallback.onFail(aResult, aMsg);
				}
			}
			
		});
	}
	
}
