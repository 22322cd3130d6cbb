/*
 * Robolectric tests of booking a ride by appointment on the main screen. They cover filling the
 * form (time, start, destination, price, phone), the countdown while waiting, a driver taking the
 * order, cancelling or timing out, and falling back to the form. The ride area has four panels,
 * and shown() reports which single one is visible, so each step waits until the expected panel is
 * the only one showing. Driver-side actions go through the backend's driverCommand, using the user
 * id returned when pushes start. Place pickers run as separate activities whose results are handed
 * back to the main activity by hand.
 */
package com.mq511.pduser.atys.main;

import static com.mq511.pduser.TestSupport.backend;
import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.view.wheelview.TimepickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A ride by appointment. */
@RunWith(AppTestRunner.class)
public class AppointmentTest {

    /**
     * Panel ids for the booking form, the waiting countdown and the taken-order view.
     */
    private static final int FORM = R.id.aty_main_menu_layout2;
    private static final int COUNTDOWN = R.id.aty_main_menu_layout3;
    private static final int TAKEN = R.id.aty_main_menu_layout4;

    @Test
    public void bookADriverTakesItTheUserCallsAndEndsIt() {
        ActivityMain main = Screens.startLoggedIn("13900000821");
        int uId = RideNowTest.startPushes();
        pickTime(main);
        assertTrue(text(main, R.id.aty_main_menu_layout2_time).matches("\\d\\d月\\d\\d日 \\d\\d时\\d\\d分"));
        pickPlace(main, R.id.aty_main_menu_layout2_start, "甲秀楼");
        // The picker's result carries the route distance in metres.
        int distance = shadowOf(pickPlace(main, R.id.aty_main_menu_layout2_destination, "贵阳北站"))
                .getResultIntent().getIntExtra("distance", 0);
        // Suggested price is 10 plus 2.5 per km beyond 3, rounded to one decimal; a 7000 m route
        // gives 10 + 4 × 2.5 = 20.0.
        double price = Math.round((10 + (distance / 1000.0 - 3) * 2.5) * 10) / 10.0;
        assertEquals("建议价(" + price + "元)", text(main, R.id.aty_main_menu_layout2_recommended_price));
        Screens.type(main, R.id.aty_main_menu_layout2_price, "40");
        Screens.click(main, R.id.aty_main_appoint_btn);
        waitFor(() -> shown(main) == COUNTDOWN);
        // The countdown starts at 300.
        assertEquals("倒计时：300", text(main, R.id.aty_main_appoint_count_time));

        // Driver 1 takes the booking through the backend's driver side.
        take(uId, 1);
        waitFor(() -> shown(main) == TAKEN);
        assertEquals("我是张师傅师傅\n公司：顺达代驾\n车牌号：京A12345", text(main, R.id.aty_main_menu_layout4_info));
        Screens.click(main, R.id.aty_main_menu_layout4_phone);
        // Calling the driver starts a dial intent with the driver's number.
        assertEquals("tel:13800000001", Screens.nextStarted().getData().toString());
        Screens.click(main, R.id.aty_main_menu_layout4_end_order);
        waitFor(() -> shown(main) == FORM);
        // Ending the order returns to the form and points the user to the records in a dialog.
        assertEquals("请到个人中心查看约车记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bookingNeedsTimeStartDestinationPriceAndPhoneInThatOrder() {
        ActivityMain main = Screens.startLoggedIn("13900000822");
        // Clears the phone field so the last check can be reached.
        Screens.type(main, R.id.aty_main_menu_layout2_phone, "");
        // Each press toasts only the first missing field, so filling the fields one by one walks
        // through the checks in their order.
        assertToastOnBooking(main, "请选择出发时间！");
        pickTime(main);
        assertToastOnBooking(main, "请选择出发地点！");
        pickPlace(main, R.id.aty_main_menu_layout2_start, "甲秀楼");
        assertToastOnBooking(main, "请选择目的地！");
        pickPlace(main, R.id.aty_main_menu_layout2_destination, "贵阳北站");
        assertToastOnBooking(main, "请输入价钱！");
        Screens.type(main, R.id.aty_main_menu_layout2_price, "40");
        assertToastOnBooking(main, "请输入联系方式！");
    }

    @Test
    public void theAppointmentTabShowsTheStoredStateWaitingThenTaken() {
        ActivityMain main = Screens.startLoggedIn("13900000823");
        int uId = RideNowTest.startPushes();
        book(main);
        // Leaving the tab and coming back reloads the stored appointment state.
        switchTabs(main);
        waitFor(() -> shown(main) == COUNTDOWN);
        // The countdown may have ticked since booking, so any value from 290 to 300 is accepted.
        assertTrue(text(main, R.id.aty_main_appoint_count_time).matches("倒计时：(29\\d|300)"));

        take(uId, 2);
        waitFor(() -> shown(main) == TAKEN);
        switchTabs(main);
        waitFor(() -> shown(main) == TAKEN);
        assertEquals("我是李师傅师傅\n公司：安心代驾\n车牌号：京B23456", text(main, R.id.aty_main_menu_layout4_info));
    }

    @Test
    public void aWaitingAppointmentCanBeCancelledOrRunsOut() {
        ActivityMain main = Screens.startLoggedIn("13900000824");
        book(main);
        Screens.click(main, R.id.aty_main_appoint_cancel_btn);
        waitFor(() -> shown(main) == FORM);
        switchTabs(main);
        waitFor(() -> shown(main) == FORM);

        book(main);
        // Steps the clock one second at a time for at most 400 s, which is longer than the 300 s
        // countdown, and stops as soon as the panel changes.
        for (int s = 0; s < 400 && shown(main) == COUNTDOWN; s++) {
            Screens.advance(1000);
        }
        assertEquals("司机无应答！", ShadowToast.getTextOfLatestToast());
        assertEquals(FORM, shown(main));
    }

    @Test
    public void whenTheStateQueryFailsTheBookingFormIsShown() {
        ActivityMain main = Screens.startLoggedIn("13900000825");
        Screens.click(main, R.id.aty_main_menu2);
        // Clearing both ids before returning to the tab makes the state query fail as logged out,
        // and the form is shown.
        MyApplication.getInstance().setUserId(0);
        MyApplication.getInstance().setTokenId(0);
        Screens.click(main, R.id.aty_main_menu1);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FORM, shown(main));
    }

    private static void assertToastOnBooking(ActivityMain main, String toast) {
        Screens.click(main, R.id.aty_main_appoint_btn);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Books the first time slot from Jiaxiu Pavilion to Guiyang North for 40 yuan; waits for the countdown. */
    private static void book(ActivityMain main) {
        pickTime(main);
        pickPlace(main, R.id.aty_main_menu_layout2_start, "甲秀楼");
        pickPlace(main, R.id.aty_main_menu_layout2_destination, "贵阳北站");
        Screens.type(main, R.id.aty_main_menu_layout2_price, "40");
        Screens.click(main, R.id.aty_main_appoint_btn);
        waitFor(() -> shown(main) == COUNTDOWN);
    }

    /** To the immediate-ride tab and back to the appointment tab. */
    private static void switchTabs(ActivityMain main) {
        Screens.click(main, R.id.aty_main_menu2);
        Screens.click(main, R.id.aty_main_menu1);
    }

    private static void pickTime(ActivityMain main) {
        Screens.click(main, R.id.aty_main_menu_layout2_time);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimepickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // Confirms the picker's default slot.
        ShadowDialog.getLatestDialog().findViewById(R.id.act_takeout_order_ok).performClick();
    }

    /** Opens the start or destination picker, picks the place's suggestion and hands the result back. */
    private static ActivityDestinationAppoint pickPlace(ActivityMain main, int field, String place) {
        Screens.click(main, field);
        ActivityDestinationAppoint picker = Screens.follow(ActivityDestinationAppoint.class);
        Screens.type(picker, R.id.aty_destination_autocomplete_textview, place);
        ListView list = picker.findViewById(R.id.aty_destination_listview);
        // Waits until the first suggestion is the typed place, so the tap lands on it.
        waitFor(() -> list.getCount() > 0 && place.equals(row(list)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(picker::isFinishing);
        // Hands the picker's result code and intent to main with receiveResult, so main's result
        // handling runs as it would when the picker returns.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static String row(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.dropdown_view_text)).getText().toString();
    }

    private static void take(int uId, int dId) {
        String reply = backend().driverCommand("{\"action\":\"take\",\"u_id\":" + uId + ",\"d_id\":" + dId + "}");
        // The reply is the assertion message, so a refused take shows why it failed.
        assertTrue(reply, reply.contains("\"result\":1"));
    }

    /** The one panel of the ride area that is shown. */
    private static int shown(ActivityMain main) {
        // Returns the id of the one visible panel, 0 if none is visible, and -1 if two or more
        // are. For example, with FORM and TAKEN both visible, FORM sets visible to FORM and TAKEN
        // then sets it to -1.
        int[] panels = {R.id.aty_main_menu_layout1, FORM, COUNTDOWN, TAKEN};
        int visible = 0;
        for (int id : panels) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) {
                visible = visible == 0 ? id : -1;
            }
        }
        return visible;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
