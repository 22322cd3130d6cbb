/*
 * Requests one page of records for the current user under request code 1068 and forwards the
 * reply's "data" string. The request body of user id, page and size 30 goes to NetConnection along
 * with MyApplication's token id. On reply, the inner callback writes "random" into MyApplication,
 * then compares "result" with RESULT_SUCCESS. It calls onSuccess with "data", or onFail with the
 * code and "msg".
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pd卖场 客户产品列表
 */
public class NetGet_1068 {

    /**
     * Example: new NetGet_1068(1, cb) builds {"u_id": <current user id>, "page": 1, "size": 30}.
     */
    public NetGet_1068(int page, final Callback aCallback){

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

        new NetConnection(1068, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // This write happens on every parsed reply, success or not, because it comes
                    // before the result check.
                    MyApplication.getInstance().setRandom(random);
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        if(aCallback != null){
                            // If "data" is missing, getString throws and the catch turns this
                            // success into an ERROR_JSON failure.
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

            // Network-level failures skip the JSON handling and pass straight through to the
            // caller.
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
