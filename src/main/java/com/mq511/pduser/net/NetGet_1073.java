/*
 * Fetches a list under request code 1073 with an empty request body and hands the reply's "data"
 * field to the caller. NetConnection receives only the request code, MyApplication's token id and
 * the empty JSONObject. The inner callback stores the reply's "random" in MyApplication on every
 * parsed reply, then reports success or the server's result code and "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONObject;

/**
 * Pd订单申请记录
 */
public class NetGet_1073 {

    public NetGet_1073(final Callback aCallback){

        // The body stays empty, so which records come back depends on the token id alone.
        JSONObject data = new JSONObject();

        new NetConnection(1073, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // This is stored before the result check, so failure replies update it too.
                    MyApplication.getInstance().setRandom(random);
                    // A missing or non-numeric "result" reads as 0 through optInt.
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
                    // The caller's onSuccess runs inside this try, so an exception it throws is
                    // reported back as ERROR_JSON.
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


    public interface Callback{
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

}
