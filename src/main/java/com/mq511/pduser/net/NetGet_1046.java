/*
 * Requests one page of items for a brand and a class as request 1046, asking for a page size of
 * 50, and relays the JSON reply to its Callback. The random field of every parsed reply is stored
 * on MyApplication before the result is checked. A RESULT_SUCCESS reply passes its data field on
 * as a string, while other results, parse errors and transport failures end in onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1046 {

    /**
     * Every call below checks for null, so callers may omit a listener.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    /**
     * The parameters go into the body as brand_id, page and class_id, while the size is fixed
     * inside.
     */
    public NetGet_1046(int brand_id, int page, int class_id, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("brand_id", brand_id);
            data.put("page", page);
            // This page size of 50 differs from the 30 used by sibling paged requests, so callers
            // only pick the page number.
            data.put("size", 50);
            data.put("class_id", class_id);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The NetConnection is not kept, so this callback is the only route for its reply.
        new NetConnection(1046, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // This runs before the result test, so a failure reply, or one without
                            // random, still replaces the saved value.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // getString throws if data is missing, which turns the call
                                    // into an ERROR_JSON failure.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // The server's result code is forwarded as-is, and a missing
                                    // msg does not stop the failure report.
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
                            // Transport errors are relayed unchanged.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }

}
