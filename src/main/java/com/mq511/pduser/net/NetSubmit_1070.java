/*
 * Sends the img and content strings with the ints city_number and near_number as request 1070
 * under the current token. It adds the user id and the mLongitude and mLatitude fields read from
 * MyApplication. The reply becomes a call on the caller's Callback, and the reply's random value
 * is stored only when result equals RESULT_SUCCESS.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1070 {

    public NetSubmit_1070(String img, String content, int city_number, int near_number, final Callback aCallback) {


        JSONObject data = new JSONObject();
        try {
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("img", img);
            data.put("content", content);
            data.put("city_number", city_number);
            data.put("near_number", near_number);
            // Coordinates are read straight from MyApplication's fields when the constructor runs,
            // so they are whatever was last stored there, not a fresh reading.
            data.put("longitude", MyApplication.getInstance().mLongitude);
            data.put("latitude", MyApplication.getInstance().mLatitude);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1070, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    // optInt turns a missing result into 0, which then takes whichever branch that
                    // value selects.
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
                    e.printStackTrace();
                    if (aCallback != null) {
                        // Any exception while parsing the reply or reading data is reported as
                        // ERROR_JSON.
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
