package com.mq511.pduser.net;

import static com.mq511.pduser.TestSupport.backend;
import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mq511.pduser.AppTestRunner;

import org.json.JSONObject;
import pdbackend.Backend;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RegisterLoginTest {

    private final List<String> replies = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    private class Recorder implements NetSubmit_1001.Callback, NetGet_1025.Callback, NetSubmit_1003.Callback {
        @Override
        public void onSuccess(String aData) {
            replies.add(aData);
        }

        @Override
        public void onFail(int aResult, String aMsg) {
            failures.add(aResult + " " + aMsg);
        }
    }

    private String await(int count) {
        waitFor(() -> replies.size() + failures.size() >= count);
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    @Test
    public void sameTokenGetsSameTokenId() throws Exception {
        new NetSubmit_1001("device-A", new Recorder());
        int first = new JSONObject(await(1)).getInt("t_id");
        new NetSubmit_1001("device-B", new Recorder());
        int other = new JSONObject(await(2)).getInt("t_id");
        new NetSubmit_1001("device-A", new Recorder());
        int again = new JSONObject(await(3)).getInt("t_id");
        assertTrue(first > 0);
        assertEquals(first, again);
        assertTrue(other != first);
    }

    @Test
    public void loginWithTheSmsCodeGivesAUserId() throws Exception {
        new NetGet_1025("13800000001", new Recorder());
        await(1);
        String code = backend().smsCode("13800000001");
        new NetSubmit_1003("PD2015", "13800000001", code, new Recorder());
        int uId = new JSONObject(await(2)).getInt("u_id");
        assertTrue(uId > 0);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void wrongCodeFailsOnceWithTheServersMessage() throws Exception {
        new NetGet_1025("13800000002", new Recorder());
        await(1);
        String wrong = backend().smsCode("13800000002").equals("000000") ? "111111" : "000000";
        new NetSubmit_1003("PD2015", "13800000002", wrong, new Recorder());
        await(2);
        Thread.sleep(100);
        waitFor(() -> true);
        assertEquals(List.of("0 验证码错误"), failures);
    }

    @Test
    public void unreachableServerFailsOnceOnTheMainThread() throws Exception {
        int http = backend().httpPort();
        int udp = backend().udpPort();
        backend().stop();
        try {
            new NetSubmit_1001("device-C", new NetSubmit_1001.Callback() {
                @Override
                public void onSuccess(String aData) {
                    replies.add(aData);
                }

                @Override
                public void onFail(int aErrorCode, String aMsg) {
                    assertEquals(android.os.Looper.getMainLooper().getThread(), Thread.currentThread());
                    failures.add(aErrorCode + " " + aMsg);
                }
            });
            await(1);
            Thread.sleep(100);
            waitFor(() -> true);
            assertEquals(List.of("-102 网络不给力，请重试一下！"), failures);
        } finally {
            Backend.start(http, udp);
        }
    }
}
