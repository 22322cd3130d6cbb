/*
 * Exercises the shop detail, comment and route-map screens against the test backend. Helpers open
 * a shop either through the main screen's shop list or directly by shop_id, then wait for its name
 * to load. Other helpers fill and submit the booking dialog, read CommentItem rows out of the
 * pull-to-refresh list, and find a route polyline by its exact start point. Some tests call the
 * app's network requests directly to seed or read backend data. One test swaps request 1019 for a
 * failing handler and restores ShopHandlers in a finally block so later tests see normal replies.
 */
package com.mq511.pduser.atys.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.model.CommentItem;
import com.mq511.pduser.net.NetGet_1018;
import com.mq511.pduser.net.NetSubmit_1016;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import pdbackend.Fail;
import pdbackend.ShopHandlers;

/** The customer's shop: detail (like, book, photos), comments, the route map. */
@RunWith(AppTestRunner.class)
public class ShopDetailTest {

    /** ActivityMain → 逛店 → the shop's row → its detail, once loaded. */
    private static ActivityShopDetail shop(String phone, String name) {
        ActivityMain main = Screens.startLoggedIn(phone);
        Screens.click(main, R.id.aty_main_select2_layout);
        ListView rows = Screens.follow(ActivityShopList.class).findViewById(R.id.aty_shop_list_listview);
        // The row index is carried out of the lambda in an array and stays -1 until the name
        // appears.
        int[] at = {-1};
        TestSupport.waitFor(() -> (at[0] = ShopListTest.names(rows).indexOf(name)) >= 0);
        // The click position is one past the name's index because the list has one row before the
        // first shop, while names skips non-shop rows.
        rows.performItemClick(null, at[0] + 1, 0);
        return loaded(Screens.follow(ActivityShopDetail.class));
    }

    private static ActivityShopDetail loaded(ActivityShopDetail detail) {
        TextView name = detail.findViewById(R.id.aty_shop_detail_name);
        // An empty name means the detail reply has not been applied yet.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        return detail;
    }

    /** The booking dialog, filled and submitted. */
    private static Dialog book(ActivityShopDetail detail, String text, String phone) {
        Screens.click(detail, R.id.aty_shop_detail_appoint_btn);
        // The booking dialog is taken as the latest dialog, so nothing else may open a dialog
        // between the click and here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.appoint_dialog_feedback)).setText(text);
        ((TextView) dialog.findViewById(R.id.appoint_dialog_contact)).setText(phone);
        dialog.findViewById(R.id.appoint_dialog_submit).performClick();
        // The dialog is returned so callers can check whether a rejected booking leaves it open.
        return dialog;
    }

    private static List<CommentItem> comments(ActivityComment screen) {
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.aty_comment_listview)).getRefreshableView();
        List<CommentItem> out = new ArrayList<CommentItem>();
        ListAdapter a = rows.getAdapter();
        // A null adapter yields an empty list, and adapter items that are not CommentItem are
        // skipped.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof CommentItem) out.add((CommentItem) a.getItem(i));
        }
        return out;
    }

    /** The route drawn from the given start, or null. */
    private static Polyline route(BaiduMap map, double lat, double lng) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                // Only the first point of each polyline is compared, and compared exactly, which
                // tells a route redrawn from a new fix apart from the old one.
                LatLng start = ((Polyline) o).getPoints().get(0);
                if (start.latitude == lat && start.longitude == lng) return (Polyline) o;
            }
        }
        return null;
    }

    @Test
    public void aShopIsLikedBookedAndOpensItsCommentsMapAndPhotos() throws Exception {
        ActivityShopDetail detail = shop("13900000911", "洁净洗车");
        TextView praise = detail.findViewById(R.id.aty_shop_detail_praise);
        int likes = Integer.parseInt(praise.getText().toString());
        praise.performClick();
        // The like count is parsed as an integer first, and one click must raise it by exactly
        // one.
        TestSupport.waitFor(() -> praise.getText().toString().equals(String.valueOf(likes + 1)));

        Dialog booking = book(detail, "周六上午精洗一次", "13900000911");
        TestSupport.waitFor(() -> !booking.isShowing());
        assertEquals("预约提交成功！", ShadowToast.getTextOfLatestToast());
        ShopOwnerTest.Reply mine = new ShopOwnerTest.Reply();
        // NetGet_1018 reads the bookings back through the app's own request. The first entry of
        // its list must hold the text just booked.
        new NetGet_1018(1, mine);
        assertEquals("周六上午精洗一次", mine.json().getJSONArray("list").getJSONObject(0).getString("bespeak_content"));

        Screens.click(detail, R.id.aty_shop_detail_comment);
        // The comment screen receives the shop's id in its intent, which is 1 for this shop.
        assertEquals(1, Screens.follow(ActivityComment.class).getIntent().getIntExtra("shop_id", 0));
        Screens.click(detail, R.id.StartNavigation);
        assertFalse(Screens.follow(ActivityLocationMap.class).isFinishing());
        Screens.click(detail, R.id.headImg);
        ViewPager photos = Screens.follow(ActivityPhotos.class).findViewById(R.id.Article_Images);
        // The photo pager holds exactly two pages for this shop.
        assertEquals(2, photos.getAdapter().getCount());
    }

    @Test
    public void aShopIsLikedOncePerUserAndABookingNeedsTextAndAMobileNumber() {
        TestSupport.login("13900000912");
        // Shop 3 is opened straight from its id, without the list.
        ActivityShopDetail detail = loaded(Screens.open(ActivityShopDetail.class, new Intent().putExtra("shop_id", 3)));
        TextView praise = detail.findViewById(R.id.aty_shop_detail_praise);
        String liked = String.valueOf(Integer.parseInt(praise.getText().toString()) + 1);
        praise.performClick();
        TestSupport.waitFor(() -> praise.getText().toString().equals(liked));
        // A second click by the same user only shows the already-liked toast and leaves the count
        // as it is. Reopening the shop shows the raised count, so the like is kept by the backend.
        praise.performClick();
        TestSupport.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(liked, praise.getText().toString());
        TextView again = loaded(Screens.open(ActivityShopDetail.class, new Intent().putExtra("shop_id", 3)))
                .findViewById(R.id.aty_shop_detail_praise);
        assertEquals(liked, again.getText().toString());

        // Empty booking text is refused first. A seven-digit contact is then refused as a phone
        // number, and the dialog stays open.
        Dialog booking = book(detail, "", "13900000912");
        assertEquals("请输入预约内容~", ShadowToast.getTextOfLatestToast());
        ((TextView) booking.findViewById(R.id.appoint_dialog_feedback)).setText("两位");
        ((TextView) booking.findViewById(R.id.appoint_dialog_contact)).setText("1390000");
        booking.findViewById(R.id.appoint_dialog_submit).performClick();
        assertEquals("请填写正确手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(booking.isShowing());
    }

    @Test
    public void aPostedCommentIsListedFirst() {
        Screens.click(shop("13900000914", "洁净洗车"), R.id.aty_shop_detail_comment);
        ActivityComment screen = Screens.follow(ActivityComment.class);
        // At least two existing comments must load before posting, so the new comment has to
        // appear ahead of older rows rather than alone.
        TestSupport.waitFor(() -> comments(screen).size() >= 2);
        Screens.type(screen, R.id.aty_comment_input, "九号来过，洗得干净");
        Screens.click(screen, R.id.aty_comment_submit);
        TestSupport.waitFor(() -> comments(screen).get(0).getComment().equals("九号来过，洗得干净"));
        // A successful post also clears the input box.
        assertEquals("", ((TextView) screen.findViewById(R.id.aty_comment_input)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAShopsFirstCommentIsListed() throws Exception {
        TestSupport.login("13900000916");
        // The shop comes from ShopOwnerTest.applied under another user. Its comment list starts
        // empty, which is why one post gives exactly one row.
        int shopId = ShopOwnerTest.applied();
        TestSupport.login("13900000915");
        ActivityComment screen = Screens.open(ActivityComment.class, new Intent().putExtra("shop_id", shopId));
        Screens.click(screen, R.id.aty_comment_submit);
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        Screens.type(screen, R.id.aty_comment_input, "第一个来评论");
        Screens.click(screen, R.id.aty_comment_submit);
        TestSupport.waitFor(() -> comments(screen).size() == 1);
        assertEquals("第一个来评论", comments(screen).get(0).getComment());
    }

    /** The comment list's scroll listener told of a scroll that stops (or a drag) with its last row shown. */
    private static void scrollToEnd(ActivityComment screen, int state) {
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.aty_comment_listview)).getRefreshableView();
        // The list's scroll listener is read by reflection from AbsListView's private field so it
        // can be called directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // Passing first row 0 with visible and total counts both size + 1 reports the last row,
        // one past the comments, as on screen.
        listener.onScroll(rows, 0, comments(screen).size() + 1, comments(screen).size() + 1);
        listener.onScrollStateChanged(rows, state);
    }

    @Test
    public void commentsPageOnWithoutSkippingAPageOrAskingPastTheEnd() throws Exception {
        TestSupport.login("13900000918");
        int shopId = ShopOwnerTest.applied();
        Intent shop = new Intent().putExtra("shop_id", shopId);
        ActivityComment empty = Screens.open(ActivityComment.class, shop);
        // A drag to the end of a list with no comments must not fail or load anything.
        scrollToEnd(empty, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Posting 31 comments through the app's request makes two pages: 30 rows on the first and
        // 1 on the second.
        for (int i = 0; i < 31; i++) {
            ShopOwnerTest.Reply posted = new ShopOwnerTest.Reply();
            new NetSubmit_1016(shopId, "评论" + i, posted);
            posted.json();
        }
        ActivityComment screen = Screens.open(ActivityComment.class, shop);
        TestSupport.waitFor(() -> comments(screen).size() == 30);
        // Request 1019 always fails while the scroll runs. The finally block re-registers the
        // normal handlers even if the wait times out.
        TestSupport.backend().handle(1019, r -> {
            throw new Fail("服务器忙");
        });
        try {
            scrollToEnd(screen, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShopHandlers.register(TestSupport.backend());
        }
        // After the failure, the next scroll asks for the same second page again, so the 31st
        // comment arrives. "评论0", posted first, ends up last.
        scrollToEnd(screen, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> comments(screen).size() == 31);
        assertEquals("评论0", comments(screen).get(30).getComment());
        scrollToEnd(screen, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Once any dialog from this scroll has closed, one more scroll past the end must leave the
        // latest dialog closed.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        scrollToEnd(screen, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMapRoutesFromTheUsersPositionToTheShopAndFollowsNewFixes() {
        Screens.click(shop("13900000917", "洁净洗车"), R.id.StartNavigation);
        ActivityLocationMap screen = Screens.follow(ActivityLocationMap.class);
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        // The first route starts exactly at the default fix and ends exactly at the shop's
        // coordinates.
        TestSupport.waitFor(() -> route(map, 26.5783, 106.7135) != null);
        int shown = map.getOverlays().size();
        LatLng end = route(map, 26.5783, 106.7135).getPoints().get(1);
        assertEquals(26.5796, end.latitude, 0);
        assertEquals(106.726, end.longitude, 0);

        // These properties move the next location fix, and the finally block clears them for later
        // tests.
        System.setProperty("pduser.location.lat", "26.59");
        System.setProperty("pduser.location.lng", "106.7");
        try {
            MyApplication.getInstance().mLocationClient.requestLocation();
            TestSupport.waitFor(() -> route(map, 26.59, 106.7) != null);
            // An unchanged overlay count means the route from the new fix replaced the old one
            // instead of being added beside it.
            assertEquals(shown, map.getOverlays().size());
        } finally {
            System.clearProperty("pduser.location.lat");
            System.clearProperty("pduser.location.lng");
        }
    }
}
