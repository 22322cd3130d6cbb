/*
 * Fetches one page of a list for the current user as request 1054, sending the user id held by
 * MyApplication with a fixed page size of 30, and relays the JSON reply to its Callback. Every
 * parsed reply first stores its random field on MyApplication. RESULT_SUCCESS yields the data
 * field as a string; every other outcome calls onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1054 {

    /**
     * A null callback is allowed, because every use below is guarded.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1054(int page, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            // The user id is read when the request is built, so it reflects whoever MyApplication
            // holds at that moment, not any later change.
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("page", page);
            // The page size is constant, and callers choose only the page.
            data.put("size", 30);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The NetConnection is not kept; its reply comes only through this callback.
        new NetConnection(1054, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // Stored before the result check, so failure replies, or replies
                            // without the key, replace the saved value as well.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // getString throws when data is absent, which turns the call
                                    // into an ERROR_JSON failure.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // Keeps the server's result code, and a missing msg does not
                                    // throw.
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
                            // Transport failures are forwarded unchanged.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
