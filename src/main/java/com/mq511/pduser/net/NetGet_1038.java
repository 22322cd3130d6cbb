/*
 * Builds a JSON body with a shop id, an order id and a type, sends it as request 1038 with the
 * current token, and turns the JSON reply into a single call on its own Callback. A reply whose
 * result equals SysConstants.RESULT_SUCCESS updates the shared random value on MyApplication
 * before the caller hears of success. Any other result, an unparsable reply or a transport failure
 * reaches onFail instead.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGet_1038 {

    /**
     * Receives the outcome. Every path below checks for null first, so a caller may pass null to
     * send the request without listening.
     */
    public interface Callback {
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

    public NetGet_1038(int shopId, int orderId, int type, final Callback aCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put("shop_id", shopId);
            data.put("order_id", orderId);
            data.put("type", type);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        // The NetConnection is not kept, so its reply reaches the caller only through the
        // anonymous callback passed here.
        new NetConnection(1038, MyApplication.getInstance().getTokenId(), data,
                new NetConnection.Callback() {
                    @Override
                    public void onSuccess(String aJsonResponse) {
                        try {
                            JSONObject obj = new JSONObject(aJsonResponse);
                            // optInt yields 0 when result is missing or not numeric, so such a
                            // reply takes the else branch unless RESULT_SUCCESS is itself 0.
                            int result = obj.optInt("result");
                            if (result == SysConstants.RESULT_SUCCESS) {
                                // The random value is saved only after a successful result, so a
                                // failed reply leaves the one stored earlier in place.
                                String random = obj.optString("random");
                                MyApplication.getInstance().setRandom(random);

                                if (aCallback != null) {
                                    aCallback.onSuccess(obj.getString("result"));
                                }
                            }
                            else {
                                if (aCallback != null) {
                                    aCallback.onFail(result, obj.optString("msg"));
                                }
                            }
                        }
                        catch (Exception e) {
                            // Malformed JSON, or a key missing for getString, ends here, and the
                            // caller sees ERROR_JSON with its message instead of an exception.
                            e.printStackTrace();
                            if (aCallback != null) {
                                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                            }
                        }
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        // Transport-level failures pass through unchanged, with the code and
                        // message exactly as NetConnection reported them.
                        if (aCallback != null) {
                            aCallback.onFail(aResult, aMsg);
                        }
                    }
                });
    }
}
