/*
 * Requests a bank card withdrawal. The user id from MyApplication plus the bank, card holder name,
 * card number and amount go into a JSON payload sent as request 1064 with the current token. The
 * reply is parsed into the caller's Callback, and success also saves the reply's random value.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡提现
 */
public class NetSubmit_1064 {

    /**
     * money is sent as the string the caller passes, with no numeric check or formatting applied
     * here.
     */
    public NetSubmit_1064(String bank, String cardName, String cardNo, String money, final Callback aCallback) {

        JSONObject data = new JSONObject();
        try {
            // u_id is read from MyApplication when the constructor runs, so the request uses
            // whichever user id MyApplication holds at that moment.
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("bank", bank);
            data.put("card_name", cardName);
            data.put("card_no", cardNo);
            data.put("money", money);
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (aCallback != null) {
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }
        new NetConnection(1064, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    if (result == SysConstants.RESULT_SUCCESS) {
                        String random = obj.optString("random");
                        MyApplication.getInstance().setRandom(random);
                        if (aCallback != null) {
                            // The data field is returned as raw text, and a reply lacking it
                            // throws and is reported as ERROR_JSON.
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    } else {
                        if (aCallback != null) {
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (aCallback != null) {
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }

            }

            @Override
            public void onFail(int aResult, String aMsg) {
                if (aCallback != null) {
                    aCallback.onFail(aResult, aMsg);
                }
            }
        });
    }


    public interface Callback {

        void onSuccess(String data);

        void onFail(int code, String msg);
    }

}
