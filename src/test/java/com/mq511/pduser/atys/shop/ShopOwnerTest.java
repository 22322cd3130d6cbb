/*
 * Drives the shop owner's screens under Robolectric against the test backend: applying for a shop,
 * editing it, publishing a coupon activity, handling bookings, reading payment records and failed
 * loads. Tests reach screens either by tapping through from ActivityMain or by opening them
 * directly, and they set up server state by calling the app's Net request classes through Reply,
 * which blocks until a callback fires. Many tests switch users with TestSupport.login between
 * owner and customer steps, so each request and screen step runs as whichever user logged in last.
 * Tests that replace a backend handler restore ShopHandlers in a finally block so later tests get
 * the default handlers back.
 */
package com.mq511.pduser.atys.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.camera.Activity_UserCamera;
import com.mq511.pduser.atys.delgo.ActivityDelgo;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.atys.shop.adapter.ImagesAdapter;
import com.mq511.pduser.atys.user.ActivityUseArInfo;
import com.mq511.pduser.atys.user.ActivityUser;
import com.mq511.pduser.atys.user.LotteryDetailsAct;
import com.mq511.pduser.model.AddImageSignEntity;
import com.mq511.pduser.net.NetGet_1018;
import com.mq511.pduser.net.NetGet_1035;
import com.mq511.pduser.net.NetSubmit_1016;
import com.mq511.pduser.net.NetSubmit_1020;
import com.mq511.pduser.net.NetSubmit_1021;
import com.mq511.pduser.net.NetSubmit_1036;
import com.mq511.pduser.net.NetSubmit_1040;
import com.mq511.pduser.view.MyListView.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import pdbackend.Fail;
import pdbackend.ShopHandlers;

/** The shop owner's pages: apply, my shop, coupons, bookings, payment records. */
@RunWith(AppTestRunner.class)
public class ShopOwnerTest {

    /** A request's reply as the app's Net classes hand it to their Callback. */
    static class Reply implements NetGet_1035.Callback, NetSubmit_1040.Callback, NetSubmit_1036.Callback,
            NetSubmit_1020.Callback, NetSubmit_1021.Callback, NetGet_1018.Callback, NetSubmit_1016.Callback {
        /**
         * data holds the success payload and failed holds the failure message; both start null,
         * and json() waits until one of them is set.
         */
        private String data, failed;

        public void onSuccess(String aData) { data = aData; }

        /**
         * Only the message is kept and the result code is dropped, so a failure is reported by its
         * message alone.
         */
        public void onFail(int aResult, String aMsg) { failed = aMsg; }

        JSONObject json() throws Exception {
            // The Net classes answer asynchronously, so reading data straight after constructing
            // the request would still see null; this waits for either callback.
            TestSupport.waitFor(() -> data != null || failed != null);
            // A failure becomes a test failure that carries the server's message, instead of a
            // JSON parse error on a null string.
            if (failed != null) throw new AssertionError(failed);
            return new JSONObject(data);
        }
    }

    /** The logged-in user's shop (1035), applied for (1040) as ActivityShopApply sends it; its id. */
    static int applied() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Reply shop = new Reply();
        // Constructing the request sends it; the reply holds the user's shop_id, which the
        // application below needs.
        new NetGet_1035(app.getUserId(), shop);
        int shopId = shop.json().getInt("shop_id");
        Reply apply = new Reply();
        // Sends a fixed licence number, contact and coordinates; the coordinates are the same ones
        // the apply screen's location button fills in during the first test.
        new NetSubmit_1040(shopId, "店主", app.getPhone(), "520100000000001", "licence", 106.7135, 26.5783, apply);
        // The parsed reply is thrown away; the call only waits for the answer and fails the test
        // if the application is rejected.
        apply.json();
        return shopId;
    }

    /** Taps the image, chooses 手机拍照 or 本地图片, and answers Activity_UserCamera's request with a w x h JPEG. */
    static void pickPhoto(Activity screen, int imageId, boolean camera, int w, int h) throws Exception {
        Screens.click(screen, imageId);
        // Item 0 of the chooser is the camera and item 1 the local gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        // The intent that started Activity_UserCamera is kept so that the picker's result can
        // later be routed back to the screen as the answer to it.
        Intent toPicker = Screens.nextStarted();
        // Setting up the picker makes it start its own camera or gallery request, which is read as
        // the next started intent.
        Activity_UserCamera picker = Robolectric.buildActivity(Activity_UserCamera.class, toPicker).setup().get();
        Intent request = Screens.nextStarted();
        // For the camera the picker names its output file in EXTRA_OUTPUT, so the JPEG is written
        // there; for the gallery a temp file is made and returned as the result's data uri.
        File jpeg = camera ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : File.createTempFile("photo", ".jpg");
        // Writes a plain black w x h image, so tests can hit the size check: for example 80x80 is
        // refused with the minimum-size toast, while 200x150 is accepted.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The camera path returns no data intent, because the picture is already at the output
        // uri.
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(jpeg)));
        // Hands the screen exactly the result code and intent the picker finished with, as the
        // answer to toPicker.
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** ActivityMain → the user centre → 我的店铺, showing the shop. */
    private static ActivityShopManager myShop(ActivityMain main) {
        // The user icon opens ActivityUser and its first menu item opens ActivityShopManager;
        // shown then waits until the shop content is visible.
        Screens.click(main, R.id.aty_main_user_img);
        Screens.click(Screens.follow(ActivityUser.class), R.id.aty_user_menu1);
        return shown(Screens.follow(ActivityShopManager.class));
    }

    private static ActivityShopManager shown(ActivityShopManager manager) {
        View content = manager.findViewById(R.id.aty_shop_manager_content);
        // The manager makes its content visible only after its shop loads, so callers wait here
        // before they type or tap on it.
        TestSupport.waitFor(() -> content.getVisibility() == View.VISIBLE);
        return manager;
    }

    /** Row i as the list's adapter makes it. */
    private static View row(ListView rows, int i) {
        // The list wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter's index i
        // counts data rows only, with headers skipped; a fresh view is built on each call, so it
        // reflects the current data.
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(i, null, rows);
    }

    private static int count(ListView rows) {
        // A list with no adapter yet has loaded nothing, and this counts it as zero rows.
        return rows.getAdapter() == null ? 0 : ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String state(ListView rows) {
        // Gives "" while the list is empty, so waiting for a given state string also waits for the
        // first load to finish.
        return count(rows) == 0 ? "" : ((TextView) row(rows, 0).findViewById(R.id.aty_shop_appoint_order_item_state)).getText().toString();
    }

    /** Types the code into the dialog's code field and submits. */
    private static void submitCode(Dialog dialog, String code) {
        ((TextView) dialog.findViewById(R.id.use_code)).setText(code);
        // The dialog stays referenced by the caller, so after a wrong code it can be checked for
        // still showing and used again.
        dialog.findViewById(R.id.appoint_dialog_submit).performClick();
    }

    private static void waitForToast(String text) {
        // Waits instead of reading once, because the toast appears only after the asynchronous
        // request returns.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewUserAppliesForAShopFromTheUserCentre() throws Exception {
        // A fresh phone number gives a user with no shop, so 我的店铺 leads on to ActivityShopApply.
        ActivityMain main = Screens.startLoggedIn("13900000921");
        Screens.click(main, R.id.aty_main_user_img);
        ActivityUser user = Screens.follow(ActivityUser.class);
        Screens.click(user, R.id.aty_user_menu1);
        Screens.follow(ActivityShopManager.class);
        ActivityShopApply apply = Screens.follow(ActivityShopApply.class);
        // The agreement page is only checked to start; the apply screen remains the one being
        // driven.
        Screens.click(apply, R.id.user_agreement);
        Screens.follow(UserAgreement.class);

        ImageView licence = apply.findViewById(R.id.aty_shop_apply_img);
        // The placeholder is kept so the wait below can see the picked image replace it.
        Drawable placeholder = licence.getDrawable();
        pickPhoto(apply, R.id.aty_shop_apply_img, false, 160, 120);
        TestSupport.waitFor(() -> licence.getDrawable() != placeholder);
        Screens.click(apply, R.id.aty_shop_apply_location_btn);
        TextView location = apply.findViewById(R.id.aty_shop_apply_location);
        // The location text is filled asynchronously as "longitude, latitude".
        TestSupport.waitFor(() -> location.getText().toString().equals("106.7135, 26.5783"));
        Screens.type(apply, R.id.aty_shop_apply_license_number, "520100000000921");
        Screens.type(apply, R.id.aty_shop_apply_contact, "王店主");
        Screens.type(apply, R.id.aty_shop_apply_phone, "13900000921");
        // Ticks the agreement box; without it, submission is refused, as the next test checks.
        Screens.click(apply, R.id.is_select);
        Screens.click(apply, R.id.aty_shop_manager_submit_btn);
        waitForToast("认证信息提交成功，请等待！");

        // Reopening 我的店铺 now that a shop exists shows the manager's content instead of the apply
        // form.
        Screens.click(user, R.id.aty_user_menu1);
        shown(Screens.follow(ActivityShopManager.class));
        Reply mine = new Reply();
        new NetGet_1035(MyApplication.getInstance().getUserId(), mine);
        JSONObject shop = mine.json();
        // The apply screen was opened with this user's shop_id extra, and the server's shop for
        // the user must have that same id.
        assertEquals(apply.getIntent().getIntExtra("shop_id", 0), shop.getInt("shop_id"));
        assertEquals("520100000000921", shop.getString("license_number"));
        // The uploaded licence must exist as a file under pduser.oss.dir (by default pduser-oss in
        // the temp directory), in its pdimg folder, under the name the server recorded.
        File oss = new File(System.getProperty("pduser.oss.dir", System.getProperty("java.io.tmpdir") + File.separator + "pduser-oss"));
        assertTrue(new File(oss, "pdimg" + File.separator + shop.getString("license_img")).isFile());
    }

    @Test
    public void theApplicationNeedsALicencePhotoOfTheMinimumSizeAndTheAgreement() throws Exception {
        TestSupport.login("13900000922");
        Screens.open(ActivityShopManager.class);
        ActivityShopApply apply = Screens.follow(ActivityShopApply.class);
        // An 80x80 photo is under the 100x100 minimum, so it is refused with a toast and no
        // licence is kept.
        pickPhoto(apply, R.id.aty_shop_apply_img, true, 80, 80);
        assertEquals("图片太小，至少需要100x100", ShadowToast.getTextOfLatestToast());
        // With every field still empty, the toast asks for the licence photo.
        Screens.click(apply, R.id.aty_shop_manager_submit_btn);
        assertEquals("请上传营业执照照片!", ShadowToast.getTextOfLatestToast());

        ImageView licence = apply.findViewById(R.id.aty_shop_apply_img);
        Drawable placeholder = licence.getDrawable();
        // 200x150 meets the 100x100 minimum on both sides.
        pickPhoto(apply, R.id.aty_shop_apply_img, true, 200, 150);
        TestSupport.waitFor(() -> licence.getDrawable() != placeholder);
        Screens.click(apply, R.id.aty_shop_apply_location_btn);
        TestSupport.waitFor(() -> ((TextView) apply.findViewById(R.id.aty_shop_apply_location)).getText().toString().contains(","));
        Screens.type(apply, R.id.aty_shop_apply_license_number, "520100000000922");
        Screens.type(apply, R.id.aty_shop_apply_contact, "李店主");
        Screens.type(apply, R.id.aty_shop_apply_phone, "13900000922");
        // Every field is filled but is_select is left unticked, so only the agreement toast can
        // stop the submission.
        Screens.click(apply, R.id.aty_shop_manager_submit_btn);
        assertEquals("请同意服务合作协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerEditsTheShopAndOpensItsPagesFromTheShopList() throws Exception {
        ActivityMain main = Screens.startLoggedIn("13900000931");
        // applied() gives the owner a shop before the shop list is opened.
        int shopId = applied();
        Screens.click(main, R.id.aty_main_select2_layout);
        ActivityShopList list = Screens.follow(ActivityShopList.class);
        // The list's join-self button leads to the owner's own ActivityShopManager.
        Screens.click(list, R.id.aty_shop_list_shop_join_self);
        ActivityShopManager manager = shown(Screens.follow(ActivityShopManager.class));
        Screens.type(manager, R.id.aty_shop_manager_name, "九号洗衣坊");
        Screens.type(manager, R.id.aty_shop_manager_phone, "0851-86000931");
        Screens.type(manager, R.id.aty_shop_manager_address, "云岩区中华中路9号");
        Screens.type(manager, R.id.aty_shop_manager_subsidy, "6");
        Screens.click(manager, R.id.aty_shop_manager_save_btn);
        waitForToast("店铺信息保存成功~");

        // Parallel arrays: each button must start its page with the owner's shop_id as an extra.
        int[] buttons = {R.id.aty_shop_manager_sales, R.id.aty_shop_manager_order, R.id.aty_shop_manager_pay_record};
        Class<?>[] pages = {ActivitySalesInfo.class, ActivityShopOrder.class, ActivityShopPayRecord.class};
        for (int i = 0; i < buttons.length; i++) {
            Screens.click(manager, buttons[i]);
            // The intents are only checked, not launched, so the manager stays the current screen.
            Intent page = Screens.nextStarted();
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
            assertEquals(shopId, page.getIntExtra("shop_id", 0));
        }
        // The list screen is still alive, and a search for the saved name must return exactly the
        // edited shop, which shows the save reached the server.
        Screens.type(list, R.id.aty_shop_list_edittext, "九号洗衣坊");
        Screens.click(list, R.id.aty_shop_list_search_btn);
        TestSupport.waitFor(() -> ShopListTest.names(list.findViewById(R.id.aty_shop_list_listview)).equals(List.of("九号洗衣坊")));
    }

    @Test
    public void anActivityIsCaughtAndClaimedByACustomerThenRedeemedAndRecordedAtTheShop() throws Exception {
        ActivityMain main = Screens.startLoggedIn("13900000941");
        applied();
        ActivityShopManager manager = myShop(main);
        // Submitting before an image is picked is refused with the image prompt.
        Screens.click(manager, R.id.aty_shop_manager_act_btn);
        assertEquals("请上传活动图片!", ShadowToast.getTextOfLatestToast());
        pickPhoto(manager, R.id.aty_shop_manager_act_img, false, 300, 200);
        ImageView img = manager.findViewById(R.id.aty_shop_manager_act_img);
        TestSupport.waitFor(() -> img.getDrawable() != null);
        Screens.type(manager, R.id.aty_shop_manager_act_content, "九号洗衣券一张");
        Screens.type(manager, R.id.aty_shop_manager_act_city, "1");
        Screens.type(manager, R.id.aty_shop_manager_act_near, "0");
        Screens.type(manager, R.id.aty_shop_manager_act_time, "2016-01-01 10:00");
        Screens.click(manager, R.id.aty_shop_manager_act_btn);
        waitForToast("活动提交成功~");

        // A customer catches it in the AR scene's flow and claims it.
        TestSupport.login("13900000942");
        // Opening ActivityDelgo with catch_type 1 runs the catch, and its result text must show
        // the activity just published.
        TextView caught = Screens.open(ActivityDelgo.class, new Intent().putExtra("catch_type", 1)).findViewById(R.id.aty_delgo_result);
        TestSupport.waitFor(() -> caught.getText().toString().equals("九号洗衣券一张"));
        ListView prizes = Screens.open(ActivityUseArInfo.class).findViewById(R.id.aty_use_ar_info_listview);
        TestSupport.waitFor(() -> prizes.getAdapter() != null);
        // Position 1 of the prize list is taken as the caught coupon; the same position is checked
        // again at the end.
        prizes.performItemClick(prizes.getAdapter().getView(1, null, prizes), 1, 0);
        LotteryDetailsAct claim = Screens.follow(LotteryDetailsAct.class);
        Screens.type(claim, R.id.aty_lottery_details_contact, "张三");
        Screens.type(claim, R.id.aty_lottery_details_phone, "13900000942");
        Screens.type(claim, R.id.aty_lottery_details_address, "贵阳市云岩区中华中路1号");
        Screens.click(claim, R.id.aty_lottery_details_get_btn);
        // The claim screen finishes once the claim succeeds, and its toast carries the redemption
        // code after a fixed prefix, which is stripped off.
        TestSupport.waitFor(claim::isFinishing);
        String code = ShadowToast.getTextOfLatestToast().replace("领取成功，兑奖码：", "");

        TestSupport.login("13900000941");
        // manager was built earlier under this owner and is still usable after logging back in.
        Screens.click(manager, R.id.aty_shop_manager_sales);
        ListView rows = Screens.follow(ActivitySalesInfo.class).findViewById(R.id.aty_sales_info_listview);
        TestSupport.waitFor(() -> count(rows) == 1);
        assertTrue(Screens.visibleText(row(rows, 0)).contains("九号洗衣券一张"));
        row(rows, 0).findViewById(R.id.aty_sales_info_listview_item_btn).performClick();
        // Lets pending tasks run before the latest dialog is fetched.
        Screens.advance(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A code with an extra digit is wrong; the dialog must stay open so the right code can be
        // typed into the same dialog.
        submitCode(dialog, code + "9");
        waitForToast("兑奖码错误");
        assertTrue(dialog.isShowing());
        submitCode(dialog, code);
        // After the right code, the dialog closes and the row's redeem button is hidden.
        TestSupport.waitFor(() -> !dialog.isShowing()
                && row(rows, 0).findViewById(R.id.aty_sales_info_listview_item_btn).getVisibility() == View.GONE);
        Screens.click(manager, R.id.aty_shop_manager_pay_record);
        ListView records = Screens.follow(ActivityShopPayRecord.class).findViewById(R.id.aty_shop_pay_record_listview);
        TestSupport.waitFor(() -> count(records) == 1);
        // The redemption is recorded at the shop as a payment record that names the coupon.
        assertTrue(Screens.visibleText(row(records, 0)).contains(" 奖券兑换：九号洗衣券一张（奖券编号"));

        TestSupport.login("13900000942");
        ListView used = Screens.open(ActivityUseArInfo.class).findViewById(R.id.aty_use_ar_info_listview);
        TestSupport.waitFor(() -> used.getAdapter() != null);
        // Back as the customer, the claimed prize's row now shows the UseImg marker.
        assertEquals(View.VISIBLE, used.getAdapter().getView(1, null, used).findViewById(R.id.UseImg).getVisibility());
    }

    @Test
    public void theOwnerAcceptsABookingAndConfirmsItWithTheCustomersCode() throws Exception {
        ActivityMain main = Screens.startLoggedIn("13900000951");
        int shopId = applied();
        TestSupport.login("13900000952");
        Reply booked = new Reply();
        // Books directly through 1020 as the customer; the returned order_id is needed later for
        // the 1021 request.
        new NetSubmit_1020(shopId, "周六两位洗衣", "13900000952", booked);
        int orderId = booked.json().getInt("order_id");
        TestSupport.login("13900000951");
        Screens.click(myShop(main), R.id.aty_shop_manager_order);
        ActivityShopOrder orders = Screens.follow(ActivityShopOrder.class);
        ListView rows = orders.findViewById(R.id.aty_shop_order_listview);
        // Waiting for the first row's state also waits for the list's first load.
        TestSupport.waitFor(() -> state(rows).equals("订单状态：等待商家接受"));
        assertTrue(Screens.visibleText(row(rows, 0)).contains("周六两位洗衣\n"));
        // Accepting sends the request, and the row's state text changes only when the reply
        // arrives.
        row(rows, 0).findViewById(R.id.aty_shop_appoint_order_item_accept_btn).performClick();
        TestSupport.waitFor(() -> state(rows).equals("订单状态：商家已接受"));

        // The customer asks to use it (ActivityAppointConsume's 1021) and reads its code (1018).
        TestSupport.login("13900000952");
        Reply asked = new Reply();
        new NetSubmit_1021(orderId, asked);
        asked.json();
        Reply mine = new Reply();
        // This customer has made only this one booking, so the first entry of the list holds its
        // use_code.
        new NetGet_1018(1, mine);
        String code = mine.json().getJSONArray("list").getJSONObject(0).getString("use_code");
        TestSupport.login("13900000951");
        // The owner's list does not update by itself, so onRefresh reloads it to show the
        // customer's request.
        orders.onRefresh();
        TestSupport.waitFor(() -> state(rows).equals("订单状态：等待确认消费"));
        // The row's ok button opens the code dialog, just as the coupon's redeem button does.
        row(rows, 0).findViewById(R.id.ok).performClick();
        Screens.advance(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        submitCode(dialog, code + "9");
        waitForToast("确认码错误");
        submitCode(dialog, code);
        TestSupport.waitFor(() -> state(rows).equals("订单状态：消费成功"));
    }

    @Test
    public void aRefusedBookingShowsAsRefusedAndTheListPagesOnFromPageOne() throws Exception {
        TestSupport.login("13900000953");
        int shopId = applied();
        TestSupport.login("13900000954");
        // 31 bookings fill page one with 30 and leave one for page two.
        for (int i = 0; i < 31; i++) {
            Reply booked = new Reply();
            new NetSubmit_1020(shopId, "明天下午一位", "13900000954", booked);
            booked.json();
        }
        TestSupport.login("13900000953");
        ActivityShopOrder orders = Screens.open(ActivityShopOrder.class, new Intent().putExtra("shop_id", shopId));
        XListView rows = orders.findViewById(R.id.aty_shop_order_listview);
        TestSupport.waitFor(() -> state(rows).equals("订单状态：等待商家接受"));
        // Loading more fetches page two, which holds the 31st booking.
        Screens.loadMore(rows);
        TestSupport.waitFor(() -> count(rows) == 31);
        row(rows, 0).findViewById(R.id.aty_shop_appoint_order_item_refuse_btn).performClick();
        // Refusing reloads from page one: the refused booking is still on top, but only the first
        // 30 rows are shown again.
        TestSupport.waitFor(() -> state(rows).equals("订单状态：商家已拒绝") && count(rows) == 30);
        assertEquals("拒绝成功！", ShadowToast.getTextOfLatestToast());
        // The page counter was reset by the reload, so loading more asks for page two again and
        // the count returns to 31.
        Screens.loadMore(rows);
        TestSupport.waitFor(() -> count(rows) == 31);

        // Swaps the bookings handler for one that returns an empty list, so a pull-down must clear
        // every row and stop the spinner.
        TestSupport.backend().handle(1037, r -> new JSONObject().put("list", new JSONArray()).toString());
        try {
            Screens.pullDown(rows);
            TestSupport.waitFor(() -> count(rows) == 0 && !Screens.spinning(rows));
        } finally {
            // Restores the default shop handlers even when the wait above fails.
            ShopHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void aRecycledBookingRowShowsTheButtonsOfItsOwnState() throws Exception {
        TestSupport.login("13900000960");
        int shopId = applied();
        TestSupport.login("13900000961");
        // Three bookings give three rows, which are then put into three different states.
        for (String content : new String[] {"明天下午一位", "后天上午两位", "周日三位"}) {
            Reply booked = new Reply();
            new NetSubmit_1020(shopId, content, "13900000961", booked);
            booked.json();
        }
        TestSupport.login("13900000960");
        ActivityShopOrder orders = Screens.open(ActivityShopOrder.class, new Intent().putExtra("shop_id", shopId));
        XListView rows = orders.findViewById(R.id.aty_shop_order_listview);
        TestSupport.waitFor(() -> count(rows) == 3);
        // Row 2 is refused, row 1 accepted and row 0 left waiting.
        row(rows, 2).findViewById(R.id.aty_shop_appoint_order_item_refuse_btn).performClick();
        TestSupport.waitFor(() -> ((TextView) row(rows, 2).findViewById(R.id.aty_shop_appoint_order_item_state)).getText().toString().equals("订单状态：商家已拒绝"));
        row(rows, 1).findViewById(R.id.aty_shop_appoint_order_item_accept_btn).performClick();
        TestSupport.waitFor(() -> ((TextView) row(rows, 1).findViewById(R.id.aty_shop_appoint_order_item_state)).getText().toString().equals("订单状态：商家已接受"));
        // One row view bound to the refused, the accepted and the waiting booking in turn.
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // A view built for the refused row is then passed back in for the accepted and waiting
        // rows, as a ListView does when it recycles a row view.
        View recycled = adapter.getView(2, null, rows);
        // Rebound to the accepted booking, the refuse button must be visible again and read 取消,
        // even though the view last showed a refused booking.
        Button refuse = adapter.getView(1, recycled, rows).findViewById(R.id.aty_shop_appoint_order_item_refuse_btn);
        assertEquals(View.VISIBLE, refuse.getVisibility());
        assertEquals("取消", refuse.getText().toString());
        // refuse still points into recycled, so rebinding to the waiting booking must change that
        // same button's label to 拒绝.
        adapter.getView(0, recycled, rows);
        assertEquals("拒绝", refuse.getText().toString());
    }

    @Test
    public void aFailedLoadOfCouponsOrRecordsShowsTheRetryView() {
        TestSupport.login("13900000957");
        for (Class<? extends Activity> page : List.of(ActivitySalesInfo.class, ActivityShopPayRecord.class)) {
            // Shop 2 is not this user's shop, so both pages must show the server's refusal in
            // their retry view.
            Activity screen = Screens.open(page, new Intent().putExtra("shop_id", 2));
            TextView message = screen.findViewById(R.id.txt_neterr);
            TestSupport.waitFor(() -> message.getText().toString().equals("这不是您的店铺"));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.view_load_fail).getVisibility());
        }
    }

    @Test
    public void aFailedLoadOfBookingsShowsTheRetryViewAndStopsTheSpinner() {
        TestSupport.login("13900000958");
        ActivityShopOrder orders = Screens.open(ActivityShopOrder.class, new Intent().putExtra("shop_id", 2));
        TestSupport.waitFor(() -> orders.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        // When the failure view shows, the loading view must be hidden.
        assertEquals(View.GONE, orders.findViewById(R.id.view_loading).getVisibility());
        XListView rows = orders.findViewById(R.id.aty_shop_order_listview);
        // A pull-down after the failed load must end without the list's spinner left running.
        Screens.pullDown(rows);
        TestSupport.waitFor(() -> !Screens.spinning(rows));
    }

    @Test
    public void everyTileOfTheShopImagesShowsItsOwnMarkers() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<AddImageSignEntity> tiles = new ArrayList<AddImageSignEntity>();
        for (int i = 0; i < 2; i++) {
            AddImageSignEntity tile = new AddImageSignEntity();
            // The first tile is uploaded and first, and the second is neither; the second tile's
            // two marker views must be hidden.
            tile.setIsUpload(i == 0);
            tile.setIs_first(i == 0);
            tiles.add(tile);
        }
        ImagesAdapter adapter = new ImagesAdapter(screen, tiles, ImageLoader.getInstance());
        View second = adapter.getView(1, null, new GridView(screen));
        assertEquals(View.GONE, second.findViewById(R.id.images_item_iv1).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.images_item_tv).getVisibility());
    }

    @Test
    public void aFailedPageOfRecordsIsAskedAgain() {
        TestSupport.login("13900000959");
        // Kept in an array so the handler lambda reads the current value when the test flips it.
        boolean[] down = {false};
        // 30 records on page 1 and one on page 2.
        TestSupport.backend().handle(1039, r -> {
            // Throwing Fail makes the backend answer this request with a failure carrying the
            // message.
            if (down[0]) throw new Fail("服务器忙");
            int page = TestSupport.data(r).getInt("page");
            JSONArray list = new JSONArray();
            // Gives 30 records for page 1, one for page 2 and none after that, e.g. page 2 yields
            // only "记录2-0".
            for (int i = 0; i < (page == 1 ? 30 : page == 2 ? 1 : 0); i++) {
                list.put(new JSONObject().put("content", "记录" + page + "-" + i));
            }
            return new JSONObject().put("list", list).toString();
        });
        try {
            Activity screen = Screens.open(ActivityShopPayRecord.class, new Intent().putExtra("shop_id", 2));
            XListView rows = screen.findViewById(R.id.aty_shop_pay_record_listview);
            TextView message = screen.findViewById(R.id.txt_neterr);
            TestSupport.waitFor(() -> count(rows) == 30);
            // From here, the page 2 request fails.
            down[0] = true;
            Screens.loadMore(rows);
            TestSupport.waitFor(() -> message.getText().toString().equals("服务器忙"));
            // The failed load more must not leave the spinner running.
            assertFalse(Screens.spinning(rows));
            down[0] = false;
            // The retry must ask for page 2 again, because the failed request did not move the
            // page counter on.
            Screens.loadMore(rows);
            TestSupport.waitFor(() -> count(rows) == 31);
            // Item 30 is the first record of page 2, which proves page 2 was loaded, not page 1 a
            // second time.
            assertEquals("记录2-0", ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getItem(30));
        } finally {
            ShopHandlers.register(TestSupport.backend());
        }
    }
}
