/*
 * Places the purchase for the goods held by AssembleProduct. Each good becomes an object with its
 * id, ware_id, size, type and buy_number in a "list" array, followed by the caller's phone,
 * address, contact and pay_type. The payload goes to NetConnection with code 1056 and the session
 * token. On a reply, RESULT_SUCCESS stores "random" in MyApplication and passes "data" to
 * onSuccess. Any other result passes the code and "msg" to onFail, and parse errors report
 * ERROR_JSON.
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

public class NetSubmit_1056 {

	public interface Callback
	{
		public void onSuccess(String aMsg);
		public void onFail(int aResult , String aMsg);
	}

	/**
	 * 购买
	 */
	public NetSubmit_1056(String phone,String address,String contact,
			int pay_type,final Callback aCallback)
	{
		JSONObject data = new JSONObject();
		try {
			ArrayList<CommerceDetailsItem> glist = new ArrayList<>();
			List<CommerceDetailsItem> list = AssembleProduct.getInstance().getGoods();
			JSONObject obj;
			JSONArray jsonList = new JSONArray();
			// The goods are read from the shared AssembleProduct instance when this constructor
			// runs, so the order reflects its contents at that moment; an empty list sends an
			// empty array.
			for (int i = 0; i < list.size(); i ++) {
				obj = new JSONObject();
				obj.put("id",list.get(i).getId());
				obj.put("ware_id", list.get(i).getWare_id());
				// The keys are singular while the getters are plural: getSizes fills "size" and
				// getTypes fills "type".
				obj.put("size", list.get(i).getSizes());
				obj.put("type", list.get(i).getTypes());
				obj.put("buy_number", list.get(i).getBuy_number());
				jsonList.put(obj);
			}
			data.put("list", jsonList);
			data.put("phone", phone);
			data.put("address", address);
			data.put("contact", contact);
			data.put("pay_type", pay_type);
		} catch (JSONException e) {
			e.printStackTrace();
			if (aCallback != null) {
				aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
			}
		}

		new NetConnection(1056, MyApplication.getInstance().getTokenId(), data , new NetConnection.Callback() {

			@Override
			public void onSuccess(String aJsonResponse) {
				try {
					JSONObject obj = new JSONObject(aJsonResponse);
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
