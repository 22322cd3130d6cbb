/*
 * Sends catch_type with the user id and the mLongitude and mLatitude values held on MyApplication
 * as request 1075, then maps the reply onto a Callback. Every reply that parses as JSON has its
 * random value saved before result is checked. Only a RESULT_SUCCESS reply reaches onSuccess,
 * carrying the data field as text.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1075 {

    public NetSubmit_1075(int catch_type, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("catch_type", catch_type);
            // Position comes from MyApplication's stored fields at call time, and nothing here
            // refreshes them.
            data.put("longitude", MyApplication.getInstance().mLongitude);
            data.put("latitude", MyApplication.getInstance().mLatitude);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1075, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random = obj.optString("random");
                    MyApplication.getInstance().setRandom(random);
                    // A missing result reads as 0 via optInt and is compared with RESULT_SUCCESS
                    // like any other value.
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {

                        if (aCallback != null) {
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    } else {
                        if (aCallback != null) {
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Both unparsable replies and a success reply missing data end here as
                    // ERROR_JSON.
                    e.printStackTrace();
                    if (aCallback != null) {
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }

            }

            @Override
            public void onFail(int aResult, String aMsg) {
                // Network-level failures pass through unchanged.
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
