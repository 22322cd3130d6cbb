/*
 * Checks the user's pickup appointment records and service booking screens against the test
 * backend. Server state is set up with ProfileTest.post requests and a driver command before a
 * screen is opened or refreshed, and rows are read back as text through ProfileTest.rows. The test
 * that swaps a handler restores UserHandlers in finally. Where owner and customer both act, the
 * owner's token id is set by hand around the owner's request instead of logging in again.
 */
package com.mq511.pduser.atys.user;

import static com.mq511.pduser.atys.user.ProfileTest.list;
import static com.mq511.pduser.atys.user.ProfileTest.post;
import static com.mq511.pduser.atys.user.ProfileTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.shop.ActivityShopDetail;
import com.mq511.pduser.view.MyListView.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import pdbackend.Fail;
import pdbackend.UserHandlers;

/** Pickup appointment records and service bookings. */
@RunWith(AppTestRunner.class)
public class BookingsTest {

    @Test
    public void aTakenAppointmentIsListedAndItsRowDials() throws Exception {
        ActivityUser user = ProfileTest.openUser("13900001131");
        int uId = MyApplication.getInstance().getUserId();
        Screens.click(user, R.id.aty_user_menu5);
        ActivityAppointCar records = Screens.follow(ActivityAppointCar.class);
        // With no records, the first load toasts 没有数据了; the test waits for it before posting, so
        // the new record can arrive only through the pull-down.
        TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        post(1026, "{u_id:" + uId + ",phone:'13900001131',depart:'2030-01-01 09:00',start_position:'中华中路',"
                + "end_position:'贵阳北站',start_longitude:106.7135,start_latitude:26.5783,end_longitude:106.69,end_latitude:26.62}");
        // Has driver 1 take the appointment, so the row then shows the driver's status, name,
        // plate and phone.
        TestSupport.backend().driverCommand("{\"action\":\"take\",\"u_id\":" + uId + ",\"d_id\":1}");
        XListView pulled = (XListView) list(records, R.id.aty_appoint_record_listview);
        Screens.pullDown(pulled);
        TestSupport.waitFor(() -> rows(records, R.id.aty_appoint_record_listview).size() == 1);
        // The pull-down must end with the spinner stopped.
        assertFalse(Screens.spinning(pulled));
        assertEquals("2030-01-01 09:00 中华中路 → 贵阳北站 司机已接单 张师傅 京A12345\n13800000001",
                rows(records, R.id.aty_appoint_record_listview).get(0));

        ListView list = list(records, R.id.aty_appoint_record_listview);
        // Clicking the single record dials its driver: a toast names the number and a dial intent
        // with a tel: uri is started.
        list.performItemClick(null, 1, 1);
        assertEquals("呼叫司机：13800000001", ShadowToast.getTextOfLatestToast());
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void aFailedLoadMoreOfAppointmentsStopsItsSpinnerAndAsksForThatPageAgain() {
        TestSupport.login("13900001134");
        List<Integer> pages = new ArrayList<>();
        // Records each requested page; the second request fails, and every other request returns
        // one row.
        TestSupport.backend().handle(1061, r -> {
            pages.add(TestSupport.data(r).getInt("page"));
            if (pages.size() == 2) throw new Fail("服务器忙");
            return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("content", "第" + pages.size() + "次")));
        });
        try {
            ActivityAppointCar records = Screens.open(ActivityAppointCar.class);
            XListView list = records.findViewById(R.id.aty_appoint_record_listview);
            TestSupport.waitFor(() -> rows(records, R.id.aty_appoint_record_listview).size() == 1);
            Screens.loadMore(list);
            TestSupport.waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(Screens.spinning(list));
            assertEquals(View.VISIBLE, records.findViewById(R.id.view_load_fail).getVisibility());
            Screens.loadMore(list);
            TestSupport.waitFor(() -> rows(records, R.id.aty_appoint_record_listview).size() == 2);
            // Pages 1, 2 and 2: the first load, the failed page 2, and the retry of page 2 with
            // the page number unchanged.
            assertEquals(Arrays.asList(1, 2, 2), pages);
        } finally {
            UserHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void bookingsAreListedRedeemedAndDeleted() throws Exception {
        // a shop owner with a shop; the customer books twice (1020) and the owner accepts the first (1038)
        TestSupport.login("13900001132");
        // The owner's token id is kept so that the owner's accept request can be sent after the
        // customer logs in.
        int ownerDevice = MyApplication.getInstance().getTokenId();
        int shopId = post(1035, "{u_id:" + MyApplication.getInstance().getUserId() + "}").getInt("shop_id");
        post(1036, "{shop_id:" + shopId + ",name:'小李洗车行',phone:'08510000011'}");
        TestSupport.login("13900001133");
        int first = post(1020, "{shop_id:" + shopId + ",bespeak_content:'洗车',bespeak_phone:'13900001133'}").getInt("order_id");
        int second = post(1020, "{shop_id:" + shopId + ",bespeak_content:'打蜡',bespeak_phone:'13900001133'}").getInt("order_id");
        int customerDevice = MyApplication.getInstance().getTokenId();
        // Switches to the owner's token only for the 1038 accept, then back to the customer's.
        MyApplication.getInstance().setTokenId(ownerDevice);
        post(1038, "{shop_id:" + shopId + ",order_id:" + first + ",type:1}");
        MyApplication.getInstance().setTokenId(customerDevice);

        Screens.click(ProfileTest.openUser("13900001133"), R.id.aty_user_menu6);
        ActivityAppointConsume bookings = Screens.follow(ActivityAppointConsume.class);
        TestSupport.waitFor(() -> rows(bookings, R.id.aty_appoint_consume_listview).size() == 2);
        // The later booking (打蜡), still waiting, is listed first; the accepted first booking comes
        // second.
        assertTrue(rows(bookings, R.id.aty_appoint_consume_listview).get(0).startsWith("小李洗车行\n等待商家接受\n商家电话：08510000011"));
        assertTrue(rows(bookings, R.id.aty_appoint_consume_listview).get(1).contains("商家已接受"));
        assertTrue(rows(bookings, R.id.aty_appoint_consume_listview).get(1).contains("订单号：" + first));

        // Exchanging the accepted booking moves it to 等待确认消费 and hides its exchange button.
        row(bookings, 1).findViewById(R.id.exchange).performClick();
        TestSupport.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> rows(bookings, R.id.aty_appoint_consume_listview).get(1).contains("等待确认消费"));
        assertEquals(View.GONE, row(bookings, 1).findViewById(R.id.exchange).getVisibility());

        // Deleting row 0 removes the second booking, both from the list and from the backend's
        // stored bookings.
        row(bookings, 0).findViewById(R.id.del).performClick();
        TestSupport.waitFor(() -> rows(bookings, R.id.aty_appoint_consume_listview).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(bookings, R.id.aty_appoint_consume_listview).get(0).contains("订单号：" + first));
        assertTrue(!TestSupport.backend().state().bookings.toString().contains("\"order_id\":" + second + ","));

        ListView list = list(bookings, R.id.aty_appoint_consume_listview);
        // The first data position comes after the list's header views; clicking it opens the
        // shop's detail with its shop_id.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(shopId, Screens.follow(ActivityShopDetail.class).getIntent().getIntExtra("shop_id", 0));

        // Deleting the remaining booking must leave the list empty.
        row(bookings, 0).findViewById(R.id.del).performClick();
        TestSupport.waitFor(() -> rows(bookings, R.id.aty_appoint_consume_listview).isEmpty());
    }


    /** The view of the data row at the index (0 = the first). */
    private static View row(ActivityAppointConsume a, int index) {
        // Skips the list's header views by offset, so index 0 is the first data row.
        ListView list = list(a, R.id.aty_appoint_consume_listview);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }
}
