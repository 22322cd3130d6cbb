/*
 * Fetches a configuration record under request code 1072 and passes the reply's "data" field to
 * the caller. The body is empty, so the stored token id is the only caller-specific value handed
 * to NetConnection. Unlike most requests here, the reply's "random" is saved to MyApplication only
 * when "result" equals RESULT_SUCCESS.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/**
 * 客户经理微信号，APPID，密钥，微信支付谁配置
 */
public class NetGet_1072 {

    /**
     * No user id, page or other field is added, so the JSONObject stays empty when it reaches
     * NetConnection.
     */
    public NetGet_1072(final Callback aCallback){

        JSONObject data = new JSONObject();

        new NetConnection(1072, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        // On a failure reply this branch is skipped, so MyApplication keeps its
                        // previous random value.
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
                    // Any parse failure, a missing "data" field, or an exception from the caller's
                    // onSuccess is reported as ERROR_JSON.
                    e.printStackTrace();
                    if(aCallback != null){
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }
            }

            // Transport failures pass through unchanged.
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
