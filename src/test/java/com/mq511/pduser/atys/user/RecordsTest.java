/*
 * Covers the user's record screens: buy records after an order placed through the submit-order
 * screen, the empty buy-record message, carpool records with their status text and long-press
 * deletion, and the address form. Data is seeded through ProfileTest.post, and the backend's
 * stored tables are read directly to check what was saved. Each test logs in its own phone number.
 */
package com.mq511.pduser.atys.user;

import static com.mq511.pduser.atys.user.ProfileTest.list;
import static com.mq511.pduser.atys.user.ProfileTest.post;
import static com.mq511.pduser.atys.user.ProfileTest.rows;
import static com.mq511.pduser.atys.user.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.commerce.ActivitySubmitOrder;
import com.mq511.pduser.atys.commerce.AssembleProduct;
import com.mq511.pduser.model.CommerceDetailsItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's online orders, carpool records and address. */
@RunWith(AppTestRunner.class)
public class RecordsTest {

    @Test
    public void anOrderBoughtThroughSubmitOrderIsListed() throws Exception {
        Screens.startLoggedIn("13900001121");
        // Seeds an order line for ware 103: two units at 49 each, which is why the money passed to
        // the order screen below is 98.0 (2 × 49).
        post(1083, "{ware_id:103,size:'M',type:'白色',price:49,max_buy:3,buy_number:2}");
        // The reply nests lines as list → list. The id of the first inner entry is the one the
        // ticked item must carry.
        JSONObject line = post(1086, "{id:0}").getJSONArray("list").getJSONObject(0).getJSONArray("list").getJSONObject(0);
        CommerceDetailsItem ticked = new CommerceDetailsItem();
        ticked.setId(line.getInt("id"));
        ticked.setWare_id(103);
        ticked.setSizes("M");
        ticked.setTypes("白色");
        ticked.setBuy_number(2);
        // The item goes into the shared AssembleProduct instance before the order screen is
        // opened, so the selection is in place when that screen starts.
        AssembleProduct.getInstance().addSingleProduct(ticked);
        ActivitySubmitOrder order = Screens.open(ActivitySubmitOrder.class, new Intent().putExtra("money", 98.0));
        Screens.type(order, R.id.aty_submit_order_contact, "王五");
        Screens.type(order, R.id.aty_submit_order_phone, "13900001121");
        Screens.type(order, R.id.aty_submit_order_address, "贵阳市中华中路1号");
        Screens.click(order, R.id.aty_submit_order_btn);
        TestSupport.waitFor(() -> "下单成功~".equals(ShadowToast.getTextOfLatestToast()));

        ActivityUser user = Screens.open(ActivityUser.class);
        Screens.click(user, R.id.aty_user_menu8);
        ActivityBuyRecord records = Screens.follow(ActivityBuyRecord.class);
        TestSupport.waitFor(() -> rows(records, R.id.aty_buy_record_listview).size() == 1);
        // A row renders as product name, then price, then the rest, each separated by a newline.
        assertTrue(rows(records, R.id.aty_buy_record_listview).get(0).startsWith("纯棉T恤\n98.0\n"));
    }

    @Test
    public void noOrdersShowsSo() {
        TestSupport.login("13900001122");
        ActivityBuyRecord records = Screens.open(ActivityBuyRecord.class);
        // With no orders, the load-fail view carries the empty message instead of a list being
        // shown.
        TestSupport.waitFor(() -> records.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        assertEquals("暂无购物记录", text(records, R.id.txt_neterr));
    }

    @Test
    public void carpoolRecordsAreListedAndAnEndedOneDeleted() throws Exception {
        ActivityUser user = ProfileTest.openUser("13900001123");
        int uId = MyApplication.getInstance().getUserId();
        // Shared trip fields, left open. Each call appends only end_position and the closing
        // brace.
        String trip = "{u_id:" + uId + ",phone:'13900001123',start_longitude:106.7135,start_latitude:26.5783,"
                + "start_position:'中华中路',end_longitude:106.69,end_latitude:26.62,people_number:1,money:'25',distance:5000,";
        int ended = post(1005, trip + "end_position:'贵阳北站'}").getInt("order_id");
        // Moves the first trip into the state the list later shows as finished.
        post(1010, "{u_id:" + uId + ",order_id:" + ended + ",d_id:0,type:1}");
        post(1005, trip + "end_position:'花果园'}");
        Screens.click(user, R.id.aty_user_menu7);
        ActivityCarpoolRecord records = Screens.follow(ActivityCarpoolRecord.class);
        TestSupport.waitFor(() -> rows(records, R.id.aty_carpool_record_listview).size() == 2);
        // The newest trip comes first: the still-waiting one is at index 0 and the finished one at
        // index 1.
        assertTrue(rows(records, R.id.aty_carpool_record_listview).get(0).endsWith("中华中路 → 花果园 25元 等待司机接单"));
        assertTrue(rows(records, R.id.aty_carpool_record_listview).get(1).endsWith("中华中路 → 贵阳北站 25元 已完成"));

        // Position 1 is the waiting trip, so deletion is refused. Position 2 is the finished trip,
        // which is removed, leaving one row.
        delete(records, 1);
        TestSupport.waitFor(() -> "行程进行中，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        delete(records, 2);
        TestSupport.waitFor(() -> rows(records, R.id.aty_carpool_record_listview).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(records, R.id.aty_carpool_record_listview).get(0).endsWith("花果园 25元 等待司机接单"));
    }

    /** Long-presses the row at the list position (1 = the first, after the header) and confirms. */
    private static void delete(ActivityCarpoolRecord records, int position) {
        ListView list = list(records, R.id.aty_carpool_record_listview);
        // The listener is called directly with a null view, and the position doubles as the row
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除吗？", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theAddressIsSavedAndKept() {
        Screens.click(ProfileTest.openUser("13900001124"), R.id.aty_user_menu13);
        PersonAddress address = Screens.follow(PersonAddress.class);
        // These arrays run in parallel. Each click made before field i is filled must toast
        // message i, so the fields are checked in the order province, city, detail.
        int[] fields = {R.id.aty_person_address_province, R.id.aty_person_address_city, R.id.aty_person_address_address};
        String[] messages = {"请输入省份", "请输入城市", "请输入详细地址"};
        String[] values = {"贵州省", "贵阳市", "中华中路88号"};
        for (int i = 0; i < fields.length; i++) {
            Screens.click(address, R.id.aty_person_address_btn);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            Screens.type(address, fields[i], values[i]);
        }
        Screens.click(address, R.id.aty_person_address_btn);
        TestSupport.waitFor(() -> "地址保存成功~".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save, the screen finishes itself.
        assertTrue(address.isFinishing());
        String profile = "";
        List<?> profiles = TestSupport.backend().state().table("profiles");
        for (Object p : profiles) {
            // The trailing comma keeps user id 12 from matching a row with id 123. If several rows
            // match, the last one wins.
            if (p.toString().contains("\"u_id\":" + MyApplication.getInstance().getUserId() + ",")) {
                profile = p.toString();
            }
        }
        // The profile text is used as the failure message, so a mismatch shows the stored row.
        assertTrue(profile, profile.contains("\"address\":{\"province\":\"贵州省\",\"city\":\"贵阳市\",\"address\":\"中华中路88号\""));
    }
}
