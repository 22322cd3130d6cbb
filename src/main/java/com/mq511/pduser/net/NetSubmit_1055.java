/*
 * Checks the goods collected in the AssembleProduct singleton before purchase. Each good's id goes
 * into a "list" array, which is sent through NetConnection with code 1055 and the session token.
 * The goods list is read when the constructor runs, so goods added later are not part of this
 * check. A RESULT_SUCCESS reply stores "random" in MyApplication and hands "data" to onSuccess;
 * other results hand the code and "msg" to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.atys.commerce.AssembleProduct;
import com.mq511.pduser.model.CommerceDetailsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1055 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 购买前验证
	 */
	public NetSubmit_1055(final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			ArrayList<CommerceDetailsItem> glist = new ArrayList<>();
			List<CommerceDetailsItem> list = AssembleProduct.getInstance().getGoods();
			JSONObject obj;
			JSONArray jsonList = new JSONArray();
			// Only ids are sent, in list order. Two goods give two objects that each hold just an
			// id, and an empty goods list yields an empty array.
			for (int i = 0; i < list.size(); i ++) {
				obj = new JSONObject();
				obj.put("id",list.get(i).getId());
				jsonList.put(obj);
			}
			data.put("list", jsonList);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1055, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					// optInt turns a missing "result" into 0, and the reply is then judged against
					// RESULT_SUCCESS like any other code.
					final int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						final String random = obj.optString("random");
						MyApplication.getInstance().setRandom(random);
						if (aCallback != null) {
							aCallback.onSuccess(obj.getString("data"));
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
