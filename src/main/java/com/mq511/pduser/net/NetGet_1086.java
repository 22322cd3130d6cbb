/*
 * Requests one record set by numeric id under request code 1086 and forwards the reply's "data"
 * field. The body holds only "id" and is passed to NetConnection with MyApplication's token id,
 * and no user id is added. The inner callback stores "random" in MyApplication on every parsed
 * reply. It then sends "data" to onSuccess, or the result code and "msg" to onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pd订单申请记录
 */
public class NetGet_1086 {

    /**
     * Example: new NetGet_1086(42, cb) builds {"id": 42}; the id is sent as given.
     */
    public NetGet_1086(int id,final Callback aCallback){

        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            if(aCallback != null){
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }


        new NetConnection(1086, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // This comes before the result check, so even a failure reply overwrites the
                    // random value.
                    MyApplication.getInstance().setRandom(random);
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        if(aCallback != null){
                            // getString throws when "data" is missing, which turns this success
                            // path into an ERROR_JSON failure.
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

            // Network failures skip parsing and reach the caller unchanged.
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
