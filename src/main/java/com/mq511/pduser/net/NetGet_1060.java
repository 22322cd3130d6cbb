/*
 * Requests one page of a list for the current user as request 1060, sending MyApplication's user
 * id with a fixed page size of 30, and turns the JSON reply into one call on its Callback. The
 * random field of each parsed reply is written to MyApplication before the result is tested. Only
 * RESULT_SUCCESS passes the data field on as a string; other results, malformed replies and
 * transport failures reach onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1060 {

    /**
     * Every call below checks for null, so callers may pass none.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1060(int page, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            // Captured when the constructor runs, so a user change afterwards does not affect this
            // request.
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("page", page);
            // Size is hard-coded, so paging is driven only by the page argument.
            data.put("size", 30);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The connection is not stored; the callback here carries its only result.
        new NetConnection(1060, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // Saved whatever the result, so even failure replies, and those
                            // without the key, overwrite the stored random value.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // If data is missing, getString throws and the caller then
                                    // receives ERROR_JSON.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // Forwards the server's code, and optString keeps a reply
                                    // without msg from throwing.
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
