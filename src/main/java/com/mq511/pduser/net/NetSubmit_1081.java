/*
 * Sends the province, city and address strings as request 1081 under the current token, together
 * with the mLongitude and mLatitude values held on MyApplication. No u_id is put in this payload,
 * only the token passed to NetConnection. The reply goes to the Callback, with random saved only
 * on success.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1081 {

    public NetSubmit_1081(String province, String city, String address, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("province", province);
            data.put("city", city);
            data.put("address", address);
            // Coordinates are the values last stored on MyApplication, not derived from the
            // address strings above.
            data.put("longitude", MyApplication.getInstance().mLongitude);
            data.put("latitude", MyApplication.getInstance().mLatitude);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1081, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    // random is stored only in this branch, so a failure reply leaves the saved
                    // value untouched.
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
                        // Unparsable replies and success replies without data are both reported as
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
