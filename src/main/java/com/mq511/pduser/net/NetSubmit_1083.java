/*
 * Sends a ware's size, type, price, max_buy and buy_number as request 1083 with the current token
 * and reports the reply through a Callback. If building the payload fails, the caller gets
 * ERROR_JSON and no request is made. A RESULT_SUCCESS reply stores its random value and passes the
 * data field to onSuccess as text.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1083 {

    public NetSubmit_1083(int ware_id,String size,String type,double price,int max_buy,int buy_number, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("ware_id", ware_id);
            data.put("size", size);
            data.put("type", type);
            // price is a double, and JSONObject.put rejects NaN and infinite doubles with
            // JSONException, which leads to the early return below.
            data.put("price", price);
            data.put("max_buy", max_buy);
            data.put("buy_number", buy_number);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
            // Returning here means a failed payload produces exactly one onFail and NetConnection
            // is never created.
            return;
        }
        new NetConnection(1083, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {
                        String random = obj.optString("random");
                        MyApplication.getInstance().setRandom(random);
                        if (aCallback != null) {
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    } else {
                        if (aCallback != null) {
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Parse failures after a successful transport also surface as ERROR_JSON.
                    e.printStackTrace();
                    if (aCallback != null) {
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


    public interface Callback {

        void onSuccess(String data);

        void onFail(int code, String msg);
    }
}
