/*
 * Sends a single ware id as request 1048 with the current token and turns the JSON reply into one
 * call on its Callback. Every parsed reply first stores its random field on MyApplication. A reply
 * whose result equals RESULT_SUCCESS yields the data field as a string, and any other result, a
 * parse error or a transport failure goes to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1048 {

    /**
     * Each call below checks for null, so passing null only sends the request.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1048(int ware_id, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("ware_id", ware_id);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The NetConnection is not stored, so its outcome is seen only through this anonymous
        // callback.
        new NetConnection(1048, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // This happens before the result check, so even failure replies, and
                            // those without random, replace the stored value.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // A reply lacking data makes getString throw, so it is
                                    // reported as ERROR_JSON.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // The server's result code reaches the caller as-is, and msg
                                    // falls back through optString when absent.
                                    aCallback.onFail(result, obj.optString("msg"));
                                }
                            }
                        }
                        catch (Exception e) {
                            // Parse errors and missing keys end here, so the caller gets a failure
                            // code rather than an exception.
                            e.printStackTrace();
                            if (aCallback != null) {
                                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                            }
                        }
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        if (aCallback != null) {
                            // Transport failures pass through unchanged.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }

}
