/*
 * Requests one page of records for the current user under request code 1063 and forwards the
 * reply's "data" field. It uses the same flow as the other paged requests. MyApplication supplies
 * the user id and token id, NetConnection carries the call, and the reply's "random" is written
 * back to MyApplication before "result" decides between onSuccess and onFail. A reply that is
 * malformed, or that lacks "data", surfaces as ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分规则列表
 */
public class NetGet_1063 {

    /**
     * Example: new NetGet_1063(1, cb) builds {"u_id": <current user id>, "page": 1, "size": 30}.
     */
    public NetGet_1063(int page, final Callback aCallback){

        JSONObject data = new JSONObject();
        try {
            data.put("u_id",MyApplication.getInstance().getUserId());
            data.put("page",page);
            data.put("size",30);


        } catch (JSONException e) {
            e.printStackTrace();
            if(aCallback != null){
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }


        new NetConnection(1063, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // The random value is replaced on every reply that parses, whatever its result
                    // code.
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
                    e.printStackTrace();
                    if(aCallback != null){
                        aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
                    }
                }
            }

            // Transport failures reported by NetConnection reach the caller with their own code
            // and message, unchanged.
            @Override
            public void onFail(int aResult, String aMsg) {
                if(aCallback != null){
                    aCallback.onFail(aResult, aMsg);
                }
            }
        });
    }


    /**
     * onSuccess receives text that still has to be parsed, and onFail receives either a server
     * result code or ERROR_JSON.
     */
    public interface Callback{
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

}
