/*
 * Requests a page of records for the current user under request code 1061 and hands the reply's
 * "data" field to the caller. The constructor builds a body from MyApplication's user id and the
 * page argument and passes it to NetConnection with the stored token id. The inner callback parses
 * the reply, stores its "random" value back in MyApplication, and then picks onSuccess or onFail
 * from the "result" code.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券规则列表
 */
public class NetGet_1061 {

    /**
     * Example: new NetGet_1061(2, cb) builds {"u_id": <current user id>, "page": 2, "size": 30};
     * page is not range-checked, and the size is fixed at 30.
     */
    public NetGet_1061(int page, final Callback aCallback){

        JSONObject data = new JSONObject();
        try {
            data.put("u_id", MyApplication.getInstance().getUserId());
            data.put("page",page);
            data.put("size",30);

        } catch (JSONException e) {
            e.printStackTrace();
            if(aCallback != null){
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }



        new NetConnection(1061, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // This runs before the result check, so a failure reply also updates the
                    // shared random value.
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
                    // The catch also wraps the caller's onSuccess, so an exception thrown there
                    // comes back to the same caller as ERROR_JSON.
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
     * Callers get the reply's "data" field as a string to parse themselves, or a result code with
     * a message.
     */
    public interface Callback{
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

}
