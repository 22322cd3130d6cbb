/*
 * Requests one page of entries for a shop as request 1039, always asking for a page size of 30,
 * and relays the JSON reply to its Callback. Every parsed reply first refreshes the shared random
 * value on MyApplication, whatever its result. Only RESULT_SUCCESS gives the caller the data field
 * as a string; other results, parse errors and transport failures go to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1039 {

    /**
     * Every path checks for null before calling this, so passing null just sends the request.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1039(int shop_id, int page, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("shop_id", shop_id);
            data.put("page", page);
            // The page size is fixed here, so callers choose only which page to fetch.
            data.put("size", 30);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The connection object is not stored; the callback below is the only route for its reply.
        new NetConnection(1039, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // This runs before the result check, so even a failure reply replaces
                            // the random value held by MyApplication, and a reply without the key
                            // still overwrites it.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // getString throws when data is absent, which sends the caller
                                    // to onFail with ERROR_JSON instead of onSuccess.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // The server's own result code is kept, and msg is read with
                                    // optString, so a reply without it still reaches onFail.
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
                            // Network or transport failures are forwarded with their original code
                            // and message.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
