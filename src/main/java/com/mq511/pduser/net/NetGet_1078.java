/*
 * Requests one page of a list filtered by brand id and province under request code 1078 and
 * forwards the reply's "data" field. The body is built only from the arguments, with no user id,
 * and goes to NetConnection with MyApplication's token id. The inner callback stores the reply's
 * "random" in MyApplication, then routes by "result" to onSuccess or onFail.
 */
package com.mq511.pduser.net;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务网点列表
 */
public class NetGet_1078 {

    /**
     * Example: new NetGet_1078(1, 7, province, cb) builds page 1, size 50, brand_id 7 and the
     * given province; the size here is 50 rather than the 30 used by the other paged requests.
     */
    public NetGet_1078(int page,int brand_id,
                       String province, final Callback aCallback){

        JSONObject data = new JSONObject();
        try {
            data.put("page",page);
            data.put("size",50);
            data.put("brand_id",brand_id);
            data.put("province",province);

        } catch (JSONException e) {
            e.printStackTrace();
            if(aCallback != null){
                aCallback.onFail(SysConstants.ERROR_JSON, SysConstants.ERROR_JSON_MSG);
            }
        }

        new NetConnection(1078, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    String random=obj.optString("random");
                    // This is written before the result check, so a rejected reply also refreshes
                    // the shared random value.
                    MyApplication.getInstance().setRandom(random);
                    int result = obj.optInt("result");
                    if(result == SysConstants.RESULT_SUCCESS){
                        if(aCallback != null){
                            // A missing "data" field makes getString throw, and the caller then
                            // receives ERROR_JSON instead.
                            aCallback.onSuccess(obj.getString("data"));
                        }
                    }else{
                        if(aCallback != null){
                            aCallback.onFail(result, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // This covers bad JSON, a missing "data" field, and exceptions thrown by the
                    // caller's own onSuccess.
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
