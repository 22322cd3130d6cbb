/*
 * Fetches a list under request code 1087 and hands the reply's "data" field to the caller as a
 * string. The empty body goes to NetConnection with MyApplication's token id. The inner callback
 * saves the reply's "random" to MyApplication before checking "result", then calls onSuccess or
 * onFail with the server's code and "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/**
 * 申请规则列表
 * 无参数
 */
public class NetGet_1087 {

    public NetGet_1087(final Callback aCallback){
        // This JSONObject stays empty, so the token id is the only caller-specific input.
        JSONObject data = new JSONObject();

        new NetConnection(1087, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // The random value is refreshed on every parsed reply, whether or not it
                    // succeeded.
                    MyApplication.getInstance().setRandom(random);
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        if(aCallback != null){
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    }else{
                        if(aCallback != null){
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // This catch also wraps the caller's onSuccess, so an exception thrown there
                    // is reported back as ERROR_JSON.
                    e.printStackTrace();
                    if(aCallback != null){
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }
            }

            @Override
            public void onFail(int aResult, String aMsg) {
                if(aCallback != null){
                    aCallback.onFail(aResult, aMsg);
                }
            }
        });
    }


    /**
     * Success delivers unparsed "data" text, and failure delivers a result code with its message.
     */
    public interface Callback{
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

}
