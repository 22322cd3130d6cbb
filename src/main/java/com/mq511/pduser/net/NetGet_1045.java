/*
 * Sends request 1045 with an empty JSON body and the current token, then passes the parsed reply
 * to its Callback. Every parsed reply first stores its random field on MyApplication. A result
 * equal to RESULT_SUCCESS delivers the data field as a string; other results, malformed replies
 * and transport failures go to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

public class NetGet_1045 {

    /**
     * Null is accepted, since every call below is guarded.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1045(final Callback aCallback) {
        // There are no parameters, so nothing can fail while building the body, unlike requests
        // that fill in fields.
        JSONObject data = new JSONObject();

        new NetConnection(1045, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // Stored before the result check, so failure replies and replies
                            // without the key also overwrite the saved random value.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // A missing data key makes getString throw, and that lands in
                                    // the ERROR_JSON branch below.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    aCallback.onFail(result, obj.optString("msg"));
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            if (aCallback != null) {
                                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                            }
                        }
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        if (aCallback != null) {
                            // Passes transport failures through with their original code and
                            // message.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
