package com.mq511.pduser.service;

import static com.mq511.pduser.TestSupport.backend;
import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class PollingServiceTest {

    @Test
    public void heartbeatRegistersAndPushedMessageIsBroadcast() throws Exception {
        MyApplication.getInstance().setUserId(4711);
        Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        waitFor(() -> backend().hasUdpClient(4711));

        backend().driverCommand("{\"action\":\"position\",\"u_id\":4711,\"d_id\":3,\"latitude\":39.9,\"longitude\":116.4}");

        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("broadcast_action_get_udp_data_user", intent.getAction());
        assertEquals(1009, intent.getIntExtra("method_id", 0));
        assertEquals(3, new JSONObject(intent.getStringExtra("get_udp_data_json")).getInt("d_id"));
    }
}
