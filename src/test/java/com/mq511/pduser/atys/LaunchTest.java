/*
 * Each test starts ActivityInit through Screens and checks which screen it starts next, along with
 * the token and user ids stored in MyApplication. Each test uses its own IMEI so its registration
 * stays apart in the shared backend. The test that stops the backend restarts it in finally, so
 * the backend is running again for the tests after it.
 */
package com.mq511.pduser.atys;

import static com.mq511.pduser.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pdbackend.Backend;

/** The first launch (guide, then login; backend down) and later launches. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchRegistersAndTheGuidesThirdPageOpensLogin() {
        ActivityInit init = Screens.launch("860000000013001");
        ActivityGuide guide = Screens.follow(ActivityGuide.class);
        assertTrue(init.isFinishing());
        // Registration stored a token id before the guide opened.
        assertTrue(MyApplication.getInstance().getTokenId() > 0);

        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        Screens.click(guide, R.id.start_btn);
        Screens.follow(ActivityLogin.class);
        assertTrue(guide.isFinishing());
        // Leaving the guide clears the guide flag.
        assertFalse(MyApplication.getInstance().isLoadGuide());
    }

    @Test
    public void backendDownShowsOneQuitDialogWhoseButtonClosesTheApp() throws Exception {
        int http = backend().httpPort();
        int udp = backend().udpPort();
        backend().stop();
        try {
            ActivityInit init = Screens.launch("860000000013002");
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The real sleep and the clock advance give any further failure time to show a dialog
            // of its own before the count is checked.
            Thread.sleep(200);
            Screens.advance(1000);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.advance(100);
            assertTrue(init.isFinishing());
            assertNull(Screens.nextStarted());
            // Registration failed, so no token id was stored.
            assertEquals(0, MyApplication.getInstance().getTokenId());
        } finally {
            // Restarting on the same ports keeps the addresses in the system properties set by
            // AppTestRunner valid for later tests.
            Backend.start(http, udp);
        }
    }

    @Test
    public void laterLaunchGoesStraightToMainOrToLoginAfterLogout() {
        MyApplication app = MyApplication.getInstance();
        TestSupport.login("13900001301");
        int tokenId = app.getTokenId();

        ActivityInit init = Screens.open(ActivityInit.class);
        Screens.advance(2500);
        // A stored user id sends the launch straight to the main screen.
        assertEquals(ActivityMain.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(init.isFinishing());

        // Clearing the user id acts as a logout; the token id from registration is kept, as the
        // last check confirms.
        app.setUserId(0);
        Screens.open(ActivityInit.class);
        Screens.advance(2500);
        assertEquals(ActivityLogin.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals(tokenId, app.getTokenId());
    }
}
