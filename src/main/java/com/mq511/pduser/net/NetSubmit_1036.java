/*
 * Collects a shop's profile fields and a list of info items into one JSON payload with the user
 * id. It sends the payload to NetConnection with code 1036 and the session token and turns the
 * reply into one caller callback. Each item becomes an object of title, introduction and img
 * inside a "list" array. If building the payload throws, onFail gets ERROR_JSON and nothing is
 * sent. On a reply, "random" is stored only when the result equals RESULT_SUCCESS.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.model.ShopInfoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1036 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	public NetSubmit_1036(int shop_id,String name,double longitude,double latitude,
			String img,int travel_subsidy,String recommend,String address,int type,
			int away_flag,String phone,ArrayList<ShopInfoItem> aList,String head_imgs,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("u_id", MyApplication.getInstance().getUserId());
			data.put("shop_id", shop_id);
			data.put("name", name);
			// put rejects a non-finite longitude or latitude with a JSONException, which ends in
			// the catch below.
			data.put("longitude", longitude);
			data.put("latitude", latitude);
			data.put("img", img);
			data.put("travel_subsidy", travel_subsidy);
			data.put("recommend", recommend);
			data.put("address", address);
			data.put("type", type);
			data.put("away_flag", away_flag);
			data.put("phone", phone);
			data.put("head_imgs", head_imgs);
			// "list" is always present. A null or empty aList gives an empty array, and null
			// entries are skipped, so three items with one null send two objects.
			JSONArray jsonArray = new JSONArray();
			if (aList != null && !aList.isEmpty()) {
				for (ShopInfoItem item : aList) {
					if (item == null) {
						continue;
					}
					JSONObject obj = new JSONObject();
					obj.put("title", item.getTitle());
					obj.put("introduction", item.getIntroduction());
					obj.put("img", item.getImg());
					jsonArray.put(obj);
				}
			}
			data.put("list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
			return;
		}

		new NetConnection(1036, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
					// A missing "result" reads as 0 through optInt.
					int result = obj.optInt("result");
					if (result == SysConstants.RESULT_SUCCESS) {
						String random = obj.optString("random");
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
