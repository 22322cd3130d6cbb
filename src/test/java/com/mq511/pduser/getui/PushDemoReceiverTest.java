/*
 * Checks the Getui push receiver. After login the client id reaches the backend under the device
 * token, and the device is bound to the logged-in user. Pass-through payloads are sent as
 * broadcasts. A p_id of "9001" opens the shop-orders screen, and other p_ids open the
 * appoint-consume screen, each with the shop_id parsed as an int. A non-numeric shop_id or a
 * missing p_id opens nothing.
 */
package com.mq511.pduser.getui;

import static com.mq511.pduser.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.igexin.sdk.PushManager;
import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.shop.ActivityShopOrder;
import com.mq511.pduser.atys.user.ActivityAppointConsume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The Getui client id reaches the backend; pass-through payloads open their screens. */
@RunWith(AppTestRunner.class)
public class PushDemoReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientIdIsSentWithTheUserAndAShopOrderPushOpensTheShopsOrders() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "getui13");
        String cid = PushManager.getInstance().getClientid(app);
        Screens.startLoggedIn("13900001361");
        int tId = MyApplication.getInstance().getTokenId();
        // The backend keeps client ids by token id. The wait ends once the stored id equals the
        // one the SDK reported.
        TestSupport.waitFor(() -> cid.equals(backend().state().clientId(tId)));
        assertEquals(MyApplication.getInstance().getUserId(), backend().state().userOfDevice(tId));

        push("{\"p_id\":\"9001\",\"shop_id\":2}");
        assertEquals(2, Screens.follow(ActivityShopOrder.class).getIntent().getIntExtra("shop_id", 0));
        // This user owns no shop, so the screen opens and then toasts that it is not their shop.
        TestSupport.waitFor(() -> "这不是您的店铺".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void otherPayloadsOpenAppointConsumeOrNothing() {
        // The shop_id is sent as the string "3" and still arrives as the int extra 3.
        push("{\"p_id\":\"9999\",\"shop_id\":\"3\"}");
        assertEquals(3, Screens.follow(ActivityAppointConsume.class).getIntent().getIntExtra("shop_id", 0));
        TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        push("{\"p_id\":\"9001\",\"shop_id\":\"x\"}");
        push("{\"shop_id\":3}");
        // Advancing the clock gives both bad payloads time to be handled before the check that no
        // screen started.
        Screens.advance(100);
        assertNull(Screens.nextStarted());
    }

    /** A pass-through message as the Getui SDK hands it to the app. */
    private void push(String payload) {
        // setPackage limits the broadcast to this app. The action, taskid, messageid and UTF-8
        // payload bytes are the extras the receiver reads.
        app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "task13").putExtra("messageid", "msg13")
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        // Advances the clock so the broadcast is delivered and handled before the caller checks
        // the result.
        Screens.advance(10);
    }
}
