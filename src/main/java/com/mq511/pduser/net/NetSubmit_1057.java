/*
 * Adds a comment on a ware within an order. The ware id, order id and comment go into a JSON
 * payload, which is sent as request 1057 with the token from MyApplication. The reply becomes a
 * call on the caller's Callback, and a successful reply also stores its random value on
 * MyApplication.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论添加
 */
public class NetSubmit_1057 {

    public NetSubmit_1057(int wareId, int orderId, String comment, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("ware_id", wareId);
            data.put("order_id", orderId);
            data.put("comment", comment);
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1057, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    // optInt makes a missing or non-numeric result read as 0, which is then
                    // compared like any other code.
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {
                        String random = obj.optString("random");
                        MyApplication.getInstance().setRandom(random);
                        if (aCallback != null) {
                            // getString throws when data is absent, so that reply ends in the
                            // catch below as ERROR_JSON rather than success.
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    } else {
                        if (aCallback != null) {
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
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


    /**
     * onFail carries the server's result and msg, a code passed up by NetConnection, or
     * ERROR_JSON.
     */
    public interface Callback {

        void onSuccess(String data);

        void onFail(int code, String msg);
    }

}
