/*
 * Fetches a list under request code 1079 with an empty body and hands the reply's "data" field to
 * the caller. Only the stored token id and the request code identify the call to NetConnection. As
 * in 1072, the reply's "random" is saved to MyApplication only when "result" equals
 * RESULT_SUCCESS. Every other result goes to onFail with the server's "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/**
 * 获取保单卡提车券列表
 */
public class NetGet_1079 {

    public NetGet_1079(final Callback aCallback) {

        // Nothing is added to this JSONObject before it is handed to NetConnection.
        JSONObject data = new JSONObject();

        new NetConnection(1079, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        // A failure reply skips this branch, so the previous random value stays in
                        // MyApplication.
                        String random=obj.optString("random");
                        MyApplication.getInstance().setRandom(random);
                        if(aCallback != null){
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    }else{
                        if(aCallback != null){
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Any parse problem, a missing "data" field, or an exception from the caller's
                    // onSuccess ends up as ERROR_JSON.
                    e.printStackTrace();
                    if(aCallback != null){
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }
            }

            // Transport failures pass through with their own code and message.
            @Override
            public void onFail(int aResult, String aMsg) {
                if(aCallback != null){
                    aCallback.onFail(aResult, aMsg);
                }
            }
        });
    }


    public interface Callback{
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

}
