/*
 * Sends one ware id as request 1059 with the token from MyApplication and reports the outcome
 * through a Callback. A reply whose result equals RESULT_SUCCESS stores its random value and
 * passes the result field, as a string, to onSuccess. Any other code goes to onFail with the
 * reply's msg.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSubmit_1059 {

    public NetSubmit_1059(int id, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            data.put("ware_id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1059, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {
                        String random = obj.optString("random");
                        MyApplication.getInstance().setRandom(random);
                        if (aCallback != null) {
                            aCallback.onSuccess(obj.getString("result"));
                        }
                    } else {
                        if (aCallback != null) {
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Replies that are not a JSON object end here and are reported as ERROR_JSON.
                    e.printStackTrace();
                    if (aCallback != null) {
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }
            }

            @Override
            public void onFail(int aResult, String aMsg) {
                // Failures raised by NetConnection itself skip parsing and reach the caller with
                // their own code and message.
                if (aCallback != null) {
                    aCallback.onFail(aResult, aMsg);
                }
            }
        });
    }


    /**
     * onSuccess here receives the result code as text, since no data field is read.
     */
    public interface Callback {

        void onSuccess(String data);

        void onFail(int code, String msg);
    }

}
