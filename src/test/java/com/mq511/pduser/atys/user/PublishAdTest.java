/*
 * Tests publishing an AR ad: ActivityPublishAdList shows the user's points and ads, and
 * ActivityPublishAd validates the ad and publishes it. The list is held in an ActivityController
 * so that pause().resume() can trigger its reload. magicWorld is also used by PrizesTest to log in
 * a new user and reach ActivityMagicWorld. pickImage supplies the ad image by driving
 * Activity_UserCamera and passing its result back. The paging test records the page numbers sent
 * with request 1067 and re-registers the MagicHandlers in a finally block.
 */
package com.mq511.pduser.atys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.camera.Activity_UserCamera;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import pdbackend.MagicHandlers;

@RunWith(AppTestRunner.class)
public class PublishAdTest {

    /** A new user's way in: ActivityMain, the user centre, then 魔法世界. */
    static ActivityMagicWorld magicWorld(String phone) {
        // Each step follows the activity that the previous click started.
        ActivityMain main = Screens.startLoggedIn(phone);
        Screens.click(main, R.id.aty_main_user_img);
        Screens.click(Screens.follow(ActivityUser.class), R.id.aty_user_menu3);
        return Screens.follow(ActivityMagicWorld.class);
    }

    @Test
    public void publishingAnAdCostsItsPointsAndListsIt() throws Exception {
        // openList returns only after the points label shows the starting 100.
        ActivityController<ActivityPublishAdList> list = openList("13900001201");
        TextView point = list.get().findViewById(R.id.aty_publish_ad_my_money);

        ActivityPublishAd publish = openPublish(list.get());
        pickImage(publish);
        Screens.type(publish, R.id.aty_publish_ad_content, "洗车八折，本周有效");
        // The 2 city-wide ads plus 1 nearby ad make 3 ads. Points drop from 100 to 70, and the
        // detail page shows 3 published and 3 remaining.
        Screens.type(publish, R.id.aty_publish_ad_city, "2");
        Screens.type(publish, R.id.aty_publish_ad_near, "1");
        Screens.click(publish, R.id.aty_publish_ad_btn);
        TestSupport.waitFor(publish::isFinishing);
        assertEquals("广告发布成功~", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list makes it reload its points and ads.
        list.pause().resume();
        TestSupport.waitFor(() -> point.getText().toString().equals("70"));
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.aty_publish_ad_listview)).getRefreshableView();
        // Position 1 skips the header row.
        View row = rows.getAdapter().getView(1, null, rows);
        assertTrue(Screens.visibleText(row).contains("洗车八折，本周有效"));
        rows.performItemClick(row, 1, 0);
        String detail = Screens.visibleText(Screens.follow(ActivityAdDetail.class).getWindow().getDecorView());
        assertTrue(detail, detail.contains("洗车八折，本周有效\n已发布3条\n剩余3条"));
    }

    @Test
    public void anAdNeedsAnImageContentCountsAndTheirPoints() throws Exception {
        ActivityController<ActivityPublishAdList> list = openList("13900001202");
        ActivityPublishAd publish = openPublish(list.get());

        // Validation refuses in order: no image, then no content, then both counts zero, then too
        // few points. Each refusal leaves the screen open.
        assertRefused(publish, "请上传广告图片!");
        pickImage(publish);
        assertRefused(publish, "请输入广告内容");
        Screens.type(publish, R.id.aty_publish_ad_content, "新店开业");
        Screens.type(publish, R.id.aty_publish_ad_city, "0");
        Screens.type(publish, R.id.aty_publish_ad_near, "0");
        assertRefused(publish, "请输入全城和附近的投放数量");
        Screens.type(publish, R.id.aty_publish_ad_city, "8");
        Screens.type(publish, R.id.aty_publish_ad_near, "3");
        // 8 city-wide plus 3 nearby is 11 ads, one more than the 10 that 100 points allow.
        assertRefused(publish, "经验值不足，最多可投放10条");
    }

    @Test
    public void aReturnToMyAdsPagesOnFromPageOne() throws Exception {
        TestSupport.login("13900001203");
        List<Integer> pages = new ArrayList<>();
        // The handler records each requested page and answers with 100 points, a cost of 10 per ad
        // and a single ad whose id is the number of requests so far.
        TestSupport.backend().handle(1067, r -> {
            pages.add(TestSupport.data(r).getInt("page"));
            return new JSONObject().put("point", 100).put("one_ar_point", 10)
                    .put("list", new JSONArray().put(new JSONObject().put("id", pages.size()).put("content", "广告" + pages.size())));
        });
        try {
            ActivityController<ActivityPublishAdList> list = Robolectric.buildActivity(ActivityPublishAdList.class).setup();
            ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.aty_publish_ad_listview)).getRefreshableView();
            // The count includes one non-ad row, so 2 means one ad loaded.
            TestSupport.waitFor(() -> rows.getCount() == 2);
            scrollToEnd(rows);
            TestSupport.waitFor(() -> rows.getCount() == 3);
            scrollToEnd(rows);
            TestSupport.waitFor(() -> rows.getCount() == 4);
            // Resuming reloads from page 1 and replaces the loaded rows, so the count falls back
            // to 2 and the next scroll asks for page 2 again.
            list.pause().resume();
            TestSupport.waitFor(() -> rows.getCount() == 2);
            scrollToEnd(rows);
            TestSupport.waitFor(() -> rows.getCount() == 3);
            // The sequence must be three pages, then a restart from page 1, then page 2.
            assertEquals(Arrays.asList(1, 2, 3, 1, 2), pages);
        } finally {
            MagicHandlers.register(TestSupport.backend());
        }
    }

    /** The whole list in view and the finger lifted: what the list tells its scroll listener. */
    private static void scrollToEnd(ListView rows) throws Exception {
        // The screen's scroll listener is read from AbsListView's private field through
        // reflection, because the list offers no public getter for it.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) listener.get(rows);
        // Reporting the first row as visible and a visible count equal to the total puts the last
        // row in view. The idle state that follows is what starts loading the next page.
        l.onScroll(rows, 0, rows.getCount(), rows.getCount());
        l.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** My AR ads from 魔法世界, once the user's points (100 for a new user) are shown. */
    private static ActivityController<ActivityPublishAdList> openList(String phone) {
        Screens.click(magicWorld(phone), R.id.aty_magic_world_layout1);
        // The list is built from the intent ActivityMagicWorld started, inside a controller so
        // that tests can pause and resume it.
        ActivityController<ActivityPublishAdList> list = Robolectric.buildActivity(ActivityPublishAdList.class, Screens.nextStarted()).setup();
        TextView point = list.get().findViewById(R.id.aty_publish_ad_my_money);
        TestSupport.waitFor(() -> point.getText().toString().equals("100"));
        return list;
    }

    private static ActivityPublishAd openPublish(ActivityPublishAdList list) {
        Screens.click(list, R.id.aty_publish_ad_layout);
        return Screens.follow(ActivityPublishAd.class);
    }

    private static void assertRefused(ActivityPublishAd publish, String message) {
        Screens.click(publish, R.id.aty_publish_ad_btn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refused ad must not finish the publish screen.
        assertFalse(publish.isFinishing());
    }

    /** Picks a 200x200 album picture through the screen's picker and waits for its upload. */
    private static void pickImage(ActivityPublishAd publish) throws Exception {
        Screens.click(publish, R.id.aty_publish_ad_img);
        // Item 1 chooses the album; the started intent opens Activity_UserCamera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = Screens.nextStarted();
        ActivityController<Activity_UserCamera> picker = Robolectric.buildActivity(Activity_UserCamera.class, camera).setup();
        File png = File.createTempFile("pick", ".png");
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // This nextStarted is the album intent that the picker started on setup; the blank 200x200
        // PNG is returned as the pick.
        shadowOf(picker.get()).receiveResult(Screens.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        // The picker's OK result is passed back to the publish screen under the intent that
        // started the picker.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        ImageView img = publish.findViewById(R.id.aty_publish_ad_img);
        // The image view gets a drawable once the upload is done, so waiting for it waits for the
        // upload.
        TestSupport.waitFor(() -> img.getDrawable() != null);
    }
}
