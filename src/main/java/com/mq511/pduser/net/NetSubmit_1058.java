/*
 * Posts a comment on a ware. The ware id and comment go into a JSON payload sent as request 1058
 * with the current token, and the parsed reply is reported through this class's own Callback. On
 * success the reply's random value is saved on MyApplication before the caller is told.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1058 {

    public NetSubmit_1058(int ware_id, String comment, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("ware_id", ware_id);
            data.put("comment", comment);
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        // All work runs in the constructor, and its outcome reaches the caller only through
        // aCallback.
        new NetConnection(1058, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {
                        String random = obj.optString("random");
                        MyApplication.getInstance().setRandom(random);
                        if (aCallback != null) {
                            // The string handed to onSuccess is the result field itself, so the
                            // caller gets the success code as text, not a data payload.
                            aCallback.onSuccess(obj.getString("result"));
                        }
                    } else {
                        if (aCallback != null) {
                            // Non-success codes are forwarded with the reply's msg, and optString
                            // keeps an absent msg from throwing.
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
