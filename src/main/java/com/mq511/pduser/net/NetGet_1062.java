/*
 * Fetches a list for the current user under request code 1062 and passes the reply's "data" field
 * on as a string. The body carries only MyApplication's user id and is passed to NetConnection
 * with the stored token id. The inner callback stores the reply's "random" in MyApplication, then
 * branches on "result". A success code goes to onSuccess, and any other code goes to onFail with
 * the server's "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券列表
 */
public class NetGet_1062 {

    /**
     * Only u_id is sent, so there is no page or size, unlike the paged requests beside it.
     */
    public NetGet_1062(final Callback aCallback){

        JSONObject data = new JSONObject();
        try {
            data.put("u_id", MyApplication.getInstance().getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
            if(aCallback != null){
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }



        new NetConnection(1062, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    MyApplication.getInstance().setRandom(random);
                    // optInt gives 0 when "result" is missing or not numeric, and that 0 is what
                    // gets compared with RESULT_SUCCESS.
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        if(aCallback != null){
                            // getString throws when "data" is absent, and the catch then reports
                            // ERROR_JSON even though the result code said success.
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    }else{
                        if(aCallback != null){
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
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
