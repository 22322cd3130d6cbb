/*
 * Sends catch_id with the reason and contact strings as request 1082 with the current token, and
 * reports the parsed reply through a Callback. No u_id is added to this payload. A RESULT_SUCCESS
 * reply stores its random value and hands its data field to onSuccess, while other codes reach
 * onFail with the reply's msg.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1082 {

    /**
     * All three values are sent as given, and a null one leaves its key out of the payload because
     * JSONObject.put removes a key given null.
     */
    public NetSubmit_1082(String catch_id, String reason, String contact, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("catch_id", catch_id);
            data.put("reason", reason);
            data.put("contact", contact);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1082, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    // optInt yields 0 for a missing result, which is then judged against
                    // RESULT_SUCCESS like any code.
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
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }

            }

            @Override
            public void onFail(int aResult, String aMsg) {
                if (aCallback != null) {
                    // Transport failures from NetConnection reach the caller without parsing.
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
