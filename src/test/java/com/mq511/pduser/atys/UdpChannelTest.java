/*
 * Tests the UDP push channel against the test backend. Logging in and opening ActivityMain must
 * start PollingService and schedule an alarm. The service is then created and started by hand so
 * that its client registers with the backend. A position push sent through the backend must arrive
 * as the app's UDP data broadcast, carrying the method id and the JSON payload. The second test
 * sends a datagram the app does not expect and checks that later pushes still get through.
 */
package com.mq511.pduser.atys;

import static com.mq511.pduser.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.Screens;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.service.PollingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

/** ActivityMain starts the UDP channel; a push comes back as the app's broadcast. */
@RunWith(AppTestRunner.class)
public class UdpChannelTest {

    /**
     * The Robolectric application, whose shadow records the services, alarms and broadcasts the
     * app produces.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainStartsTheChannelAndAPushedPositionIsBroadcast() throws Exception {
        Screens.startLoggedIn("13900001331");
        int uId = MyApplication.getInstance().getUserId();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PollingService.class.getName(), start.getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Robolectric only records the start request, so the recorded intent is used to create and
        // start the service. waitFor then polls until the backend has a UDP client for this user
        // id.
        Robolectric.buildService(PollingService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor(() -> backend().hasUdpClient(uId));

        Intent sent = pushPosition(uId, 7);
        assertEquals(SysConstants.METHOD_UDP_DRIVER_LOCATION, sent.getIntExtra("method_id", 0));
        JSONObject data = new JSONObject(sent.getStringExtra("get_udp_data_json"));
        assertEquals(7, data.getInt("d_id"));
        assertEquals(26.58, data.getDouble("latitude"), 0);
    }

    @Test
    public void aStrayDatagramDoesNotEndTheChannel() throws Exception {
        TestSupport.login("13900001332");
        int uId = MyApplication.getInstance().getUserId();
        PollingService service = Robolectric.buildService(PollingService.class).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> backend().hasUdpClient(uId));
        byte[] stray = "x,1".getBytes("US-ASCII");
        // The datagram comes from a separate socket, aimed at the local port of the service's own
        // client.
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(stray, stray.length, InetAddress.getByName("127.0.0.1"), service.client.getLocalPort()));
        }
        // A fixed pause gives the service's receiving side time to take the stray packet before
        // the next push is checked.
        Thread.sleep(200);

        // A push for driver 8 must still be broadcast, which shows the channel kept running after
        // the stray packet.
        assertEquals(8, new JSONObject(pushPosition(uId, 8).getStringExtra("get_udp_data_json")).getInt("d_id"));
    }

    /** Has the backend push driver d_id's position to the user; the broadcast that the app sends for it. */
    private Intent pushPosition(int uId, int dId) {
        // Counting the broadcasts first lets broadcasts() skip earlier ones, so a position
        // broadcast from before this push cannot end the wait.
        int before = shadowOf(app).getBroadcastIntents().size();
        backend().driverCommand("{\"action\":\"position\",\"u_id\":" + uId + ",\"d_id\":" + dId
                + ",\"latitude\":26.58,\"longitude\":106.71}");
        TestSupport.waitFor(() -> broadcasts(before) != null);
        return broadcasts(before);
    }

    /**
     * Scans from index from to the end and returns the first intent with the UDP data action, or
     * null while none has arrived. Each poll reads the list again because it grows as the app
     * broadcasts.
     */
    private Intent broadcasts(int from) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = from; i < sent.size(); i++) {
            if (SysConstants.BROADCAST_ACTION_GET_UDP_DATA.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
