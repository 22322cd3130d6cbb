/*
 * Fetches one page of entries for a shop as request 1043, asking for a fixed page size of 30, and
 * turns the JSON reply into one call on its Callback. Each parsed reply stores its random field on
 * MyApplication before the result is examined. Only RESULT_SUCCESS passes the data field on as a
 * string; every other outcome reaches onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1043 {

    /**
     * Each use below is guarded by a null check, so a null callback is allowed.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1043(int shopId, int page, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("shop_id", shopId);
            data.put("page", page);
            // The size is constant, so paging is driven only by the page argument.
            data.put("size", 30);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The connection is not stored; its reply comes back solely through this anonymous
        // callback.
        new NetConnection(1043, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // The random value is saved whatever the result, so a failure reply
                            // also overwrites it, even when the key is missing.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // getString throws when data is absent, so the caller then
                                    // gets an ERROR_JSON failure rather than success.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // Keeps the server's result code, and optString lets a reply
                                    // without msg still be reported.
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
                            // Transport failures are forwarded exactly as received.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
