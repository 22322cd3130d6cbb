/*
 * Fetches a list under request code 1088 using an empty body and forwards the reply's "data"
 * field. NetConnection gets only the request code, MyApplication's token id and the empty
 * JSONObject. Each parsed reply first writes its "random" to MyApplication. "result" then selects
 * onSuccess with "data" or onFail with the code and "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/**
 * 等级列表
 * 无参数
 */
public class NetGet_1088 {

    public NetGet_1088(final Callback aCallback){
        // Nothing is added, so no user id or paging reaches the server from here.
        JSONObject data = new JSONObject();

        new NetConnection(1088, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    MyApplication.getInstance().setRandom(random);
                    // optInt yields 0 for a missing or non-numeric "result" before it is compared
                    // with RESULT_SUCCESS.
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
                    // Bad JSON, a missing "data" field, or an exception from the caller's
                    // onSuccess all arrive here and become ERROR_JSON.
                    e.printStackTrace();
                    if(aCallback != null){
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }
            }

            // Transport failures pass through untouched.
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
