/*
 * Requests data for one shop id under request code 1077 and returns the reply's "data" field to
 * the caller. The body carries only "shop_id"; together with MyApplication's token id it goes to
 * NetConnection. The reply's "random" is written back to MyApplication first, then "result"
 * decides between onSuccess and onFail. Parse errors become ERROR_JSON.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务网点产品系列
 */
public class NetGet_1077 {

    /**
     * Example: new NetGet_1077(5, cb) builds {"shop_id": 5}; no user id or paging is added.
     */
    public NetGet_1077(int shopId, final Callback aCallback){

        JSONObject data = new JSONObject();
        try {
            data.put("shop_id", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
            if(aCallback != null){
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }


        new NetConnection(1077, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    MyApplication.getInstance().setRandom(random);
                    // optInt returns 0 when "result" is missing, and that 0 is what gets compared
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
                    // Also reached when the caller's onSuccess throws, because that call sits
                    // inside this try.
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
     * onSuccess gets "data" as text, and onFail gets the server's code and "msg", a transport
     * failure, or ERROR_JSON.
     */
    public interface Callback{
        void onSuccess(String aData);
        void onFail(int aResult, String aMsg);
    }

}
