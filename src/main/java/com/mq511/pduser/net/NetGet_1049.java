/*
 * Sends a ware id as request 1049 with the current token and relays the JSON reply to its
 * Callback. The random field of every parsed reply is written to MyApplication before the result
 * is tested. A RESULT_SUCCESS reply gives the caller its data field as a string, while every other
 * outcome, including malformed JSON and transport errors, calls onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1049 {
    /**
     * Null is accepted here, because every call site below is guarded.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1049(int ware_id, final Callback aCallback) {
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

        // The connection object is not kept; this callback is the only path for the reply.
        new NetConnection(1049, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // Saved regardless of the result, so a failure reply, or one missing
                            // the key, still overwrites the stored random value.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // getString throws when data is missing, and that becomes an
                                    // ERROR_JSON failure below.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // Forwards the server's own result code, and reads msg with
                                    // optString so a missing message does not throw.
                                    aCallback.onFail(result, obj.optString("msg"));
                                }
                            }
                        }
                        catch (Exception e) {
                            // Any exception from parsing or key access is turned into ERROR_JSON,
                            // so callers never see it raised.
                            e.printStackTrace();
                            if (aCallback != null) {
                                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                            }
                        }
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        if (aCallback != null) {
                            // Transport-level failures are relayed with their original code and
                            // message.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
