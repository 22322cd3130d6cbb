/*
 * Drives the ride-hailing screens end to end under Robolectric against a test backend. Each test
 * logs in with a phone number and moves through the main screen, the destination picker, the
 * drivers' list, the waiting screen and the map screens. It plays the driver's side by sending
 * JSON commands to the backend. Driver replies reach the app only after startPushes has started
 * the polling service by hand and the backend reports a UDP client for the user, so every test
 * that needs driver replies calls it first. Map checks read markers, polylines and text overlays
 * off BaiduMap and compare them as "lat,lng" strings built by double concatenation.
 */
package com.mq511.pduser.atys.main;

import static com.mq511.pduser.TestSupport.backend;
import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.service.PollingService;
import com.mq511.pduser.view.JazzyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Pick a destination, call a driver now, the drivers' and the advice maps. */
@RunWith(AppTestRunner.class)
public class RideNowTest {

    @Test
    public void pickedDestinationReturnsDistanceAndPriceAndStaysInHistory() {
        ActivityMain main = start("13900000811");
        Intent result = shadowOf(pick(main, "贵阳北站")).getResultIntent();
        int distance = result.getIntExtra("distance", 0);
        // The expected price is 10 yuan plus 2.5 per kilometre beyond 3 km, rounded to one
        // decimal. For example, 7345 m gives 10 + 4.345 × 2.5 = 20.8625; times 10 is 208.625,
        // which rounds to 209, so 20.9. The next assertion keeps the distance above 5 km, so the
        // bracket is never negative here.
        double price = Math.round((10 + (distance / 1000.0 - 3) * 2.5) * 10) / 10.0;
        assertTrue(distance > 5000);
        assertEquals(price, result.getDoubleExtra("estimate_money", 0), 0.001);
        assertEquals("贵阳北站", text(main, R.id.aty_main_destination));
        // The label embeds the price as Double.toString prints it, so 20.9 appears as
        // "建议价(20.9元)".
        assertEquals("建议价(" + price + "元)", text(main, R.id.aty_main_recommended_price));

        // Reopening the picker lists the picked place first in its history. Clicking that row's
        // close image removes it from this list at once, and a freshly opened picker no longer
        // shows it either.
        ActivityDestination again = openPicker(main);
        ListView list = again.findViewById(R.id.aty_destination_listview);
        assertEquals(0, rows(list).indexOf("贵阳北站"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.dropdown_view_close_img).performClick();
        assertFalse(rows(list).contains("贵阳北站"));
        assertFalse(rows(openPicker(main).findViewById(R.id.aty_destination_listview)).contains("贵阳北站"));
    }

    @Test
    public void callANearbyDriverWhoAcceptsMovesAndEndsTheTrip() {
        ActivityMain main = start("13900000812");
        // startPushes runs before the call so that the driver's reply command can reach the app.
        int uId = startPushes();
        ActivitySearch search = search(main);
        JazzyViewPager ads = search.findViewById(R.id.commerce_head_images);
        // The advert pager's adapter arrives asynchronously. After that, the fourth page's image
        // view is built directly and its pending image URI is checked.
        waitFor(() -> ads.getAdapter() != null);
        ImageView ad = (ImageView) ads.getAdapter().instantiateItem((View) ads, 3);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(ad).contains("ad_oil.jpg"));
        assertEquals("京A12345", text(search, R.id.aty_search_car1_car_no));
        assertEquals("京B23456", text(search, R.id.aty_search_car2_car_no));
        // call returns only after the app has logged a successful submission, so the reply below
        // comes after the backend has the call.
        call(search, R.id.aty_search_submit_btn1);
        // Driver 1 answering with type 1 accepts the call. The search screen finishes, and the
        // wait screen opens showing the driver's name, company and plate.
        driver("reply", uId, 1, ",\"type\":1");
        ActivityWaitCar wait = Screens.follow(ActivityWaitCar.class);
        assertTrue(search.isFinishing());
        assertEquals("司机：张师傅\n公司：顺达代驾\n车牌号：京A12345", text(wait, R.id.aty_wait_car_info));

        driver("position", uId, 1, ",\"latitude\":26.5790,\"longitude\":106.7140");
        // The expected distance uses the same DistanceUtil, from the point the route map lists as
        // the user's start to the new driver position. It is truncated to whole metres so that the
        // label compares exactly.
        int metres = (int) DistanceUtil.getDistance(new LatLng(26.5783, 106.7135), new LatLng(26.5790, 106.7140));
        waitFor(() -> ("距离：" + metres + "米").equals(text(wait, R.id.aty_wait_car_location)));
        Screens.click(wait, R.id.aty_wait_car_img);
        BaiduMap map = map(Screens.follow(ActivityDriverMap.class));
        assertEquals(26.5790, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        driver("position", uId, 1, ",\"latitude\":26.5816,\"longitude\":106.717");
        // The exact double comparison holds because the marker is expected to carry the very
        // decimal the command sent.
        waitFor(() -> map.getMarkers().get(0).getPosition().latitude == 26.5816);

        // An end command from the driver opens a dialog, and confirming it closes the wait screen.
        driver("end", uId, 1, "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.appoint_dialog_submit).performClick();
        assertTrue(wait.isFinishing());
    }

    @Test
    public void aWaitScreenOpenedWithoutItsDriverClosesCleanly() {
        // With no intent extras, the wait screen shows the data-error toast and finishes itself
        // during setup. The full pause, stop and destroy cycle must still run without throwing.
        ActivityController<ActivityWaitCar> wait = Robolectric.buildActivity(ActivityWaitCar.class).setup();
        assertEquals("数据出错~", ShadowToast.getTextOfLatestToast());
        assertTrue(wait.get().isFinishing());
        wait.pause().stop().destroy();
    }

    @Test
    public void searchNeedsDestinationPriceAndPassengers() {
        ActivityMain main = start("13900000813");
        // Fields are checked in a fixed order: destination, then price, then passenger count. Each
        // missing field stops the search with its own toast, and no next screen is started.
        Screens.click(main, R.id.aty_main_search_car_btn);
        assertEquals("请输入目的地~", ShadowToast.getTextOfLatestToast());
        pick(main, "甲秀楼");
        Screens.click(main, R.id.aty_main_search_car_btn);
        assertEquals("请输入价钱~", ShadowToast.getTextOfLatestToast());
        Screens.type(main, R.id.aty_main_price, "15");
        Screens.click(main, R.id.aty_main_search_car_btn);
        assertEquals("请选择乘车人数~", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Screens.nextStarted());
    }

    @Test
    public void unansweredUnknownAndRefusingDriversThenTheUserCancels() {
        ActivityMain main = start("13900000814");
        int uId = startPushes();
        ActivitySearch search = search(main);
        call(search, R.id.aty_search_submit_btn1);
        // Simulated time advances one second at a time, at most 30 steps, while the calling dialog
        // is showing. When the dialog closes on its own, the no-answer toast appears. The bound
        // keeps the loop finite if it never closes.
        for (int s = 0; s < 30 && ShadowDialog.getLatestDialog().isShowing(); s++) {
            Screens.advance(1000);
        }
        assertEquals("司机无应答！", ShadowToast.getTextOfLatestToast());

        // A reply for driver 4 ends only in the server-data-error toast, with no screen change.
        driver("reply", uId, 4, ",\"type\":2");
        waitFor(() -> "服务器返回数据错误~".equals(ShadowToast.getTextOfLatestToast()));
        // Driver 1 refusing with type 2 drops its card, so the second driver's plate moves into
        // the first card, and a refusal dialog opens.
        driver("reply", uId, 1, ",\"type\":2");
        waitFor(() -> "京B23456".equals(text(search, R.id.aty_search_car1_car_no)));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("不接你，情非得已 \n请换辆车试试吧！", ((TextView) refusal.findViewById(R.id.appoint_dialog_name)).getText().toString());

        // The first card now holds driver 2, so the same button calls that driver.
        call(search, R.id.aty_search_submit_btn1);
        driver("reply", uId, 2, ",\"type\":1");
        ActivityWaitCar wait = Screens.follow(ActivityWaitCar.class);
        Screens.click(wait, R.id.aty_wait_car_end_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.appoint_dialog_submit).performClick();
        waitFor(wait::isFinishing);
        // Once the user has cancelled, the backend answers an end from driver 2 for this user with
        // result 0 instead of 1, so the trip is already closed on the backend.
        assertTrue(backend().driverCommand(command("end", uId, 2, "")).contains("\"result\":0"));
    }

    @Test
    public void driverCardsOpenTheRouteMapOrTheLiveMap() {
        ActivityMain main = start("13900000815");
        int uId = startPushes();
        ActivitySearch search = search(main);
        // The first card opens the route map. It shows three markers, a polyline from the second
        // marker to the third, and a text label at the third.
        Screens.click(search, R.id.aty_search_show_car1_layout);
        BaiduMap line = map(Screens.follow(ActivityCarLine.class));
        waitFor(() -> route(line) != null);
        assertEquals(List.of("26.5783,106.7135", "26.5816,106.717", "26.6496,106.626"), markers(line));
        assertEquals(List.of("26.5816,106.717", "26.6496,106.626"), points(route(line)));
        Text label = (Text) line.getOverlays().stream().filter(o -> o instanceof Text).findFirst().get();
        assertEquals("终点站 26.6496,106.626", label.getText() + " " + label.getPosition().latitude + "," + label.getPosition().longitude);

        // The second card opens the live map instead, whose single marker follows driver 2's
        // position commands.
        Screens.click(search, R.id.aty_search_show_car2_layout);
        BaiduMap live = map(Screens.follow(ActivityDriverMap.class));
        assertEquals(List.of("26.5746,106.706"), markers(live));
        driver("position", uId, 2, ",\"latitude\":26.5750,\"longitude\":106.707");
        waitFor(() -> markers(live).equals(List.of("26.575,106.707")));
        // Driver 2 is sent back to where the live map first showed it, leaving the backend's
        // driver positions as this test found them.
        driver("position", uId, 2, ",\"latitude\":26.5746,\"longitude\":106.706");
    }

    @Test
    public void withNoDriverNearTheAdviceMapShowsTheNearestAndFollowsTheFix() {
        ActivityMain main;
        // The location fix is read from these properties in this setup, which puts the user where
        // no driver is near. The finally block clears them so other tests get the default fix.
        System.setProperty("pduser.location.lat", "26.4521");
        System.setProperty("pduser.location.lng", "106.6667");
        try {
            main = start("13900000816");
            pick(main, "甲秀楼");
            Screens.click(main, R.id.aty_main_people_no1_img);
            Screens.type(main, R.id.aty_main_price, "30");
            Screens.click(main, R.id.aty_main_search_car_btn);
            Intent[] next = new Intent[1];
            // A one-element array carries the started intent out of the lambda, which can only
            // capture effectively final locals.
            waitFor(() -> (next[0] = Screens.nextStarted()) != null);
            // The search started the advice screen, and it is built here from that very intent.
            ActivityController<ActivityAdviceCar> advice = Robolectric.buildActivity(ActivityAdviceCar.class, next[0]).setup();
            BaiduMap map = map(advice.get());
            waitFor(() -> route(map) != null);
            // The first marker is the user's fix and the second is the nearest driver. The
            // polyline joins exactly those two points in that order.
            List<String> at = markers(map);
            assertEquals("26.4521,106.6667", at.get(0));
            assertNotEquals(at.get(0), at.get(1));
            assertEquals(at, points(route(map)));

            // Only the latitude moves. Double.toString prints 26.4600 as "26.46", and the driver's
            // marker must stay where it was.
            System.setProperty("pduser.location.lat", "26.4600");
            MyApplication.getInstance().mLocationClient.requestLocation();
            waitFor(() -> markers(map).get(0).equals("26.46,106.6667") && route(map) != null);
            assertEquals(List.of("26.46,106.6667", at.get(1)), markers(map));

            JazzyViewPager header = advice.get().findViewById(R.id.commerce_head_images);
            waitFor(() -> header.getAdapter() != null);
            // After the screen is destroyed, eight simulated seconds leave the banner on item 0,
            // so its timed page-turning stops with the screen.
            advice.pause().stop().destroy();
            Screens.advance(8000);
            assertEquals(0, header.getCurrentItem());
        } finally {
            System.clearProperty("pduser.location.lat");
            System.clearProperty("pduser.location.lng");
        }
    }

    /** Logged in on the main screen, located, on the immediate-ride tab. */
    private static ActivityMain start(String phone) {
        ActivityMain main = Screens.startLoggedIn(phone);
        // Waiting for the street name ensures the location fix has reached the main screen before
        // any tab or search is used.
        waitFor(() -> "中华中路".equals(text(main, R.id.aty_main_my_location)));
        Screens.click(main, R.id.aty_main_menu2);
        return main;
    }

    /** Starts the push service that the app asked for, as the host does; returns the user id once it is heard. */
    static int startPushes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Robolectric queues every service the app started, and earlier entries are discarded
        // until the polling service comes up. If the service was never requested, the queue
        // returns null and the loop throws a NullPointerException.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!PollingService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the service is created and given
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
        int uId = MyApplication.getInstance().getUserId();
        // The user id is returned only once the backend has a UDP client for it, so driver
        // commands sent afterwards can reach the app.
        waitFor(() -> backend().hasUdpClient(uId));
        return uId;
    }

    private static ActivityDestination openPicker(ActivityMain main) {
        Screens.click(main, R.id.aty_main_destination);
        return Screens.follow(ActivityDestination.class);
    }

    /** Types the place into the picker, picks the first suggestion and hands the result back to the main screen. */
    private static ActivityDestination pick(ActivityMain main, String place) {
        ActivityDestination dest = openPicker(main);
        Screens.type(dest, R.id.aty_destination_autocomplete_textview, place);
        ListView list = dest.findViewById(R.id.aty_destination_listview);
        // Suggestions fill asynchronously, so the place must be in row 0 before that row is
        // clicked.
        waitFor(() -> rows(list).indexOf(place) == 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(dest::isFinishing);
        // Robolectric does not deliver results between activities, so the picker's result code and
        // intent are passed to the main screen's onActivityResult here.
        shadowOf(main).receiveResult(dest.getIntent(), shadowOf(dest).getResultCode(), shadowOf(dest).getResultIntent());
        return dest;
    }

    /** Jiaxiu Pavilion for two at 15 yuan: the drivers' list. */
    private static ActivitySearch search(ActivityMain main) {
        pick(main, "甲秀楼");
        Screens.click(main, R.id.aty_main_people_no2_img);
        Screens.type(main, R.id.aty_main_price, "15");
        Screens.click(main, R.id.aty_main_search_car_btn);
        return Screens.follow(ActivitySearch.class);
    }

    /** Calls the driver of a card and waits until the backend has the call. */
    private static void call(ActivitySearch search, int button) {
        // Clearing the log first stops a success line from an earlier call from satisfying the
        // wait.
        ShadowLog.clear();
        Screens.click(search, button);
        waitFor(() -> ShadowLog.getLogsForTag("pduser").stream().anyMatch(l -> "提交司机申请成功".equals(l.msg)));
    }

    private static void driver(String action, int uId, int dId, String more) {
        // Any backend answer without "result":1 fails the test at this command.
        assertTrue(backend().driverCommand(command(action, uId, dId, more)).contains("\"result\":1"));
    }

    private static String command(String action, int uId, int dId, String more) {
        // The more argument must be empty or start with a comma. For example, ("end", 7, 2, "")
        // gives {"action":"end","u_id":7,"d_id":2}.
        return "{\"action\":\"" + action + "\",\"u_id\":" + uId + ",\"d_id\":" + dId + more + "}";
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter and its text read, so the list never needs
            // to be laid out.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.dropdown_view_text)).getText().toString());
        }
        return out;
    }

    private static BaiduMap map(Activity a) {
        View v = a.findViewById(R.id.bmapView);
        // Screens hold the map under one of two ids. bmapView is tried first, then aty_mapview.
        return ((MapView) (v != null ? v : a.findViewById(R.id.aty_mapview))).getMap();
    }

    private static List<String> markers(BaiduMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Coordinates pass through double-to-string conversion, so 26.5750 reads "26.575". All
            // expected lists use that form.
            out.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return out;
    }

    private static Polyline route(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            // Only the first polyline is returned. Null means no route is drawn yet, which callers
            // use as a wait condition.
            if (o instanceof Polyline) {
                return (Polyline) o;
            }
        }
        return null;
    }

    private static List<String> points(Polyline line) {
        List<String> out = new ArrayList<>();
        for (LatLng p : line.getPoints()) {
            out.add(p.latitude + "," + p.longitude);
        }
        return out;
    }

    private static String text(Activity a, int id) {
        // If the id is not a TextView on that screen, this throws a ClassCastException or a
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
