/*
 * Fetches one page of a list as request 1047, sending only the page number and a fixed size of 30,
 * and reports the parsed JSON reply through its Callback. Each parsed reply overwrites the random
 * value on MyApplication before its result is examined. Only RESULT_SUCCESS gives the caller the
 * data field as a string; all other outcomes call onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1047 {

    /**
     * A null callback is allowed, because every use is guarded.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1047(int page, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("page", page);
            // The page size is hard-coded, so paging depends only on the page argument.
            data.put("size", 30);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The connection is not retained, so results come back only through this callback.
        new NetConnection(1047, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // The random value is saved before the result is known, so failure
                            // replies overwrite it too, even when they lack the key.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // getString throws if data is absent, and the catch below then
                                    // reports ERROR_JSON.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // Keeps the server's code, and optString means a reply without
                                    // msg still reaches the caller.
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
                            // Forwards transport failures with their original values.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
