/*
 * Requests one page of entries for a ware id as request 1050, with a fixed page size of 30, and
 * turns the JSON reply into a single call on its Callback. Every parsed reply stores its random
 * field on MyApplication before the result is checked. Only RESULT_SUCCESS passes the data field
 * on as a string; other results, parse errors and transport failures reach onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1050 {

    /**
     * Callers may pass null, since each use is checked first.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1050(int ware_id, int page, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("ware_id", ware_id);
            data.put("page", page);
            // The size is fixed here, so callers control only the ware and the page.
            data.put("size", 30);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The NetConnection is not retained, so the reply arrives only through this callback.
        new NetConnection(1050, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // This runs before the result is examined, so failure replies, and
                            // replies without the key, also overwrite the saved random value.
                            String random = obj.optString("random");
                            MyApplication.getInstance().setRandom(random);

                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                if (aCallback != null) {
                                    // If data is missing, getString throws and the catch reports
                                    // ERROR_JSON instead of success.
                                    aCallback.onSuccess(obj.getString("data"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    // The server's result code is kept, and a missing msg is
                                    // tolerated by optString.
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
