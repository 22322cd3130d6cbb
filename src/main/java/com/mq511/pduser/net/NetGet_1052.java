/*
 * Sends one id as request 1052 with the current token and reports the parsed JSON reply through
 * its own Callback. Only a reply whose result equals RESULT_SUCCESS updates the shared random
 * value on MyApplication and hands the caller the data field as a string. Other results, parse
 * errors and transport failures go to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1052 {

    /**
     * Each call below is null-checked, so a listener is optional.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1052(int id, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            // The id parameter goes into the body under the key ware_id.
            data.put("ware_id", id);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The connection is not stored, so this callback is the only way its reply comes back.
        new NetConnection(1052, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // optInt returns 0 for a missing or non-numeric result, so such a
                            // reply counts as success only if RESULT_SUCCESS is 0.
                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                // Updated only on success, so a failure reply leaves the random
                                // value stored earlier untouched.
                                String random = obj.optString("random");
                                MyApplication.getInstance().setRandom(random);

                                if (aCallback != null) {
                                    // A missing data key makes getString throw, which ends in the
                                    // ERROR_JSON branch.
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
                            // Parsing and key errors are turned into a failure code here, so no
                            // exception reaches the caller.
                            e.printStackTrace();
                            if (aCallback != null) {
                                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                            }
                        }
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        if (aCallback != null) {
                            // Transport failures pass through with their original code and
                            // message.
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
