/*
 * Requests one page of records for the current user under request code 1067 and returns the
 * reply's "data" field to the caller. A body of user id, page and a fixed size of 30 goes to
 * NetConnection with MyApplication's token id. The anonymous NetConnection.Callback parses the
 * JSON reply, saves "random" into MyApplication, and then routes by "result". It forwards "data"
 * on success and "msg" with the code otherwise.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签书卖场 客户产品列表
 */
public class NetGet_1067 {

    /**
     * Example: new NetGet_1067(3, cb) builds {"u_id": <current user id>, "page": 3, "size": 30};
     * the page value is sent as given.
     */
    public NetGet_1067(int page, final Callback aCallback){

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


        new NetConnection(1067, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // This is stored before "result" is read, so even a rejected reply updates the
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
                    // Reached on unparsable JSON, a missing "data" field, or an exception thrown
                    // by the caller's own onSuccess; all of these report ERROR_JSON.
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
