/*
 * Sends each request through NetConnection with the app's token and unpacks the reply. When result
 * equals RESULT_SUCCESS, the reply's random is stored in MyApplication and the data object goes to
 * the listener. Any other result, a JSON parse error or a transport failure ends in onFail with a
 * message. getInstance returns one instance that is created eagerly.
 */
package com.mq511.pduser.tools;

import android.content.Context;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/** Requests through NetConnection's envelope, handing on the reply's data object. */
public class HttpUtils {

    public interface RequestListener {
        void onSuccess(JSONObject data) throws JSONException;
        void onFail(String msg);
    }

    private static final HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    /** Callbacks arrive on the UI thread; data is null where the reply's data is not an object. */
    public void doAsycRequest(Context context, int pId, JSONObject data, final RequestListener listener) {
        new NetConnection(pId, MyApplication.getInstance().getTokenId(), data, new NetConnection.Callback() {
            @Override
            public void onSuccess(String aJsonResponse) {
                try {
                    JSONObject obj = new JSONObject(aJsonResponse);
                    // optInt gives 0 when result is missing or not a number, so such a reply
                    // counts as a failure unless RESULT_SUCCESS is 0.
                    if (obj.optInt("result") == SysConstants.RESULT_SUCCESS) {
                        // The random is stored before the listener runs, so a call to
                        // SysUtils.md5Random inside onSuccess already sees the new value.
                        MyApplication.getInstance().setRandom(obj.optString("random"));
                        // If the listener's own onSuccess throws JSONException, the catch below
                        // handles it, and the success becomes onFail with ERROR_JSON_MSG.
                        listener.onSuccess(obj.optJSONObject("data"));
                    } else {
                        // optString gives "" when msg is missing, so onFail can receive an empty
                        // message.
                        listener.onFail(obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(SysConstants.ERROR_JSON_MSG);
                }
            }

            @Override
            public void onFail(int aResult, String aMsg) {
                listener.onFail(aMsg);
            }
        });
    }
}
