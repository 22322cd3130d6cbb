/*
 * Robolectric tests of the main screen. They cover the located street and welcome toast, the
 * banner pager and entry buttons with the activities they start, waiting for a location fix before
 * opening the destination picker, and resuming an order a driver has accepted when the app starts.
 * The location result is steered through the pduser.location.street system property, which the
 * test clears in finally. The last test places the order through NetSubmit_1005 and accepts it on
 * the backend's driver side before starting from ActivityInit.
 */
package com.mq511.pduser.atys.main;

import static com.mq511.pduser.TestSupport.backend;
import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.ActivityInit;
import com.mq511.pduser.atys.commerce.ActivityCommerceList;
import com.mq511.pduser.atys.shop.ActivityShopList;
import com.mq511.pduser.atys.user.ActivityUser;
import com.mq511.pduser.model.DriverItem;
import com.mq511.pduser.net.NetSubmit_1005;
import com.mq511.pduser.view.JazzyViewPagerNew;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The main screen, and an accepted order resumed on start. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsStreetAndBannerAndOpensEachEntry() {
        ActivityMain main = Screens.startLoggedIn("13900000801");
        // The welcome toast appears on this user's first entry.
        waitFor(() -> "中华中路".equals(text(main, R.id.aty_main_my_location)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您成功入驻"));

        JazzyViewPagerNew pager = main.findViewById(R.id.commerce_head_images);
        waitFor(() -> pager.getAdapter() != null);
        String[] images = {"home_ar.jpg", "home_bespeak.jpg", "home_online.jpg"};
        String[] banners = {"com.jalvaria.butterfly.SplashActivity", ActivityShopList.class.getName(),
                ActivityCommerceList.class.getName()};
        for (int i = 0; i < 3; i++) {
            // Pages at positions 3 to 5 map in order to the three banner images and to the
            // activities their taps start.
            ImageView page = (ImageView) pager.getAdapter().instantiateItem((View) pager, 3 + i);
            assertTrue(ImageLoader.getInstance().getLoadingUriForView(page).contains(images[i]));
            page.performClick();
            assertEquals(banners[i], Screens.nextStarted().getComponent().getClassName());
        }
        int[] entries = {R.id.aty_main_select1_layout, R.id.aty_main_select2_layout, R.id.aty_main_select3_layout,
                R.id.aty_main_user_img};
        String[] targets = {banners[0], banners[1], banners[2], ActivityUser.class.getName()};
        for (int i = 0; i < entries.length; i++) {
            Screens.click(main, entries[i]);
            Intent next = Screens.nextStarted();
            assertEquals(targets[i], next.getComponent().getClassName());
            if (i == 0) {
                // The first entry carries an actionpath extra naming the screen to open.
                assertEquals("com.mq511.pduser.atys.delgo.ActivityDelgo", next.getStringExtra("actionpath"));
            }
        }

        ShadowToast.reset();
        Screens.open(ActivityMain.class);
        // Once the replies of a second open are handled, no toast has been shown, so the welcome
        // is not repeated.
        TestSupport.repliesHandled();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAStreetTheDestinationWaitsForTheNextFix() {
        ActivityMain main;
        // An empty street makes the location fix fail.
        System.setProperty("pduser.location.street", "");
        try {
            main = Screens.startLoggedIn("13900000802");
            waitFor(() -> "定位当前位置失败！".equals(text(main, R.id.aty_main_my_location)));
            Screens.click(main, R.id.aty_main_menu2);
            Screens.click(main, R.id.aty_main_destination);
            assertEquals("正在定位中请稍等...", ShadowToast.getTextOfLatestToast());
            // Without a fix, the destination tap only toasts and starts nothing.
            assertNull(Screens.nextStarted());
        } finally {
            System.clearProperty("pduser.location.street");
        }
        // With the property cleared, a tap followed by the next fix fills the street, and only
        // after that does a tap open the destination picker.
        Screens.click(main, R.id.aty_main_destination);
        waitFor(() -> "中华中路".equals(text(main, R.id.aty_main_my_location)));
        Screens.click(main, R.id.aty_main_destination);
        Screens.follow(ActivityDestination.class);
    }

    @Test
    public void anAcceptedOrderIsResumedOnStartWithTheDriversName() {
        int uId = TestSupport.login("13900000803");
        String[] order = new String[1];
        // Places an order directly. The callback stores either the reply or the failure message,
        // so the wait ends either way.
        new NetSubmit_1005("13900000803", 106.7135, 26.5783, "中华中路", 106.6839, 26.6248, "贵阳北站", 1, 20, 17, 5900, "",
                new NetSubmit_1005.Callback() {
                    public void onSuccess(String aData) { order[0] = aData; }
                    public void onFail(int aResult, String aMsg) { order[0] = aMsg; }
                });
        waitFor(() -> order[0] != null);
        // Driver 1 accepts the order (type 1) on the backend's driver side.
        assertTrue(backend().driverCommand("{\"action\":\"reply\",\"u_id\":" + uId + ",\"d_id\":1,\"type\":1}")
                .contains("\"result\":1"));

        Screens.open(ActivityInit.class);
        // Advances the clock 2500 ms so the start screen moves on to the main screen, which then
        // opens the wait screen for the accepted order.
        Screens.advance(2500);
        Screens.follow(ActivityMain.class);
        ActivityWaitCar wait = Screens.follow(ActivityWaitCar.class);
        assertEquals("司机：张师傅\n公司：顺达代驾\n车牌号：京A12345", text(wait, R.id.aty_wait_car_info));
        assertTrue(text(wait, R.id.aty_wait_car_location).matches("距离：\\d+米"));
        DriverItem driver = (DriverItem) wait.getIntent().getSerializableExtra("item");
        // The driver's position as passed to the wait screen in its intent.
        assertEquals("26.5816,106.717", driver.getLatitude() + "," + driver.getLongitude());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
