/*
 * Sends catch_id and prize_type with the user id as request 1076 under the current token, plus a
 * caller-built JSON object nested under json. The reply's random value is stored on MyApplication
 * before result is checked. A RESULT_SUCCESS reply passes its data field to onSuccess, and any
 * other code goes to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1076 {

    /**
     * json is embedded as a nested object rather than a string, so its structure is whatever the
     * caller assembled.
     */
    public NetSubmit_1076(String catch_id, String prize_type, JSONObject json, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("catch_id", catch_id);
            data.put("prize_type", prize_type);
            data.put("json",json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1076, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    // random is written first, so a failure reply that parses still replaces the
                    // stored value.
                    String random = obj.optString("random");
                    MyApplication.getInstance().setRandom(random);
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {

                        if (aCallback != null) {
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    } else {
                        if (aCallback != null) {
                            // The server's code and msg reach the caller unchanged, and optString
                            // avoids throwing when msg is absent.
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


    public interface Callback {

        void onSuccess(String data);

        void onFail(int code, String msg);
    }
}
