package com.mq511.pduser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mq511.pduser.net.NetGet_1002;
import com.mq511.pduser.net.NetGet_1025;
import com.mq511.pduser.net.NetSubmit_1001;
import com.mq511.pduser.net.NetSubmit_1003;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import pdbackend.Backend;
import pdbackend.Request;

/** Waiting for replies that arrive through AsyncTask and the paused main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend backend() {
        return Backend.get();
    }

    /**
     * Registers this device (1001) and logs in with the phone's SMS code (1025, 1003), storing what
     * ActivityInit and ActivityLogin store; returns the user id.
     */
    public static int login(String phone) {
        final String[] data = new String[1];
        final String[] failed = new String[1];
        MyApplication app = MyApplication.getInstance();
        new NetSubmit_1001("860000000000" + phone.substring(phone.length() - 3), new NetSubmit_1001.Callback() {
            public void onSuccess(String aData) { data[0] = aData; }
            public void onFail(int aErrorCode, String aMsg) { failed[0] = aMsg; }
        });
        waitFor(() -> data[0] != null || failed[0] != null);
        app.setTokenId(json(data[0]).optInt("t_id"));
        data[0] = null;
        new NetGet_1025(phone, new NetGet_1025.Callback() {
            public void onSuccess(String aData) { data[0] = aData; }
            public void onFail(int aResult, String aMsg) { failed[0] = aMsg; }
        });
        waitFor(() -> data[0] != null || failed[0] != null);
        data[0] = null;
        new NetSubmit_1003("PD2015", phone, backend().smsCode(phone), new NetSubmit_1003.Callback() {
            public void onSuccess(String aData) { data[0] = aData; }
            public void onFail(int aResult, String aMsg) { failed[0] = aMsg; }
        });
        waitFor(() -> data[0] != null || failed[0] != null);
        if (failed[0] != null) {
            fail(failed[0]);
        }
        app.setLoadGuide(false);
        app.setPhone(phone);
        app.setUserId(json(data[0]).optInt("u_id"));
        return app.getUserId();
    }

    /**
     * The data of a request that a test's backend handler gets. The backend's org.json classes are
     * not the sandbox's, so its field is read as text; a handler replies with JSON text likewise.
     */
    public static JSONObject data(Request r) {
        try {
            return json(String.valueOf(Request.class.getField("data").get(r)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(text, e);
        }
    }

    /**
     * Waits until the requests already sent have had their replies handled: AsyncTask runs them one
     * at a time, so one more request is answered only after them.
     */
    public static void repliesHandled() {
        final boolean[] done = new boolean[1];
        new NetGet_1002(new NetGet_1002.Callback() {
            public void onSuccess(String aJson) { done[0] = true; }
            public void onFail(int aResult, String aMsg) { done[0] = true; }
        });
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
