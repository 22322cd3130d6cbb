/*
 * Sends a shop id, a pack id and an id as request 1042 with the current token, then reports the
 * parsed reply through its own Callback. Only a reply whose result equals RESULT_SUCCESS updates
 * the shared random value on MyApplication and hands the caller the data field as a string. Other
 * results, parse errors and transport failures all go to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1042 {

    /**
     * Callers may pass null here, because each call site below checks for it.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1042(int shop_id, int pack_id, int id, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("shop_id", shop_id);
            data.put("pack_id", pack_id);
            data.put("id", id);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The NetConnection instance is not kept, so the outcome arrives only through the callback
        // given here.
        new NetConnection(1042, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // optInt gives 0 for a missing or non-numeric result, so such a reply
                            // counts as success only if RESULT_SUCCESS is 0.
                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                // The random value is replaced only on success, so after a failure
                                // reply MyApplication still holds the previous one.
                                String random = obj.optString("random");
                                MyApplication.getInstance().setRandom(random);

                                if (aCallback != null) {
                                    // If data is missing, getString throws and the catch below
                                    // reports ERROR_JSON instead.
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
                            // Any exception from parsing or reading the reply becomes an
                            // ERROR_JSON failure, so callers never see a raw exception.
                            e.printStackTrace();
                            if (aCallback != null) {
                                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                            }
                        }
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        if (aCallback != null) {
                            // Transport failures are relayed with NetConnection's own code and
                            // message.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
