/*
 * Drives the user centre's information screens under Robolectric: the open cities list, the points
 * log, customer service, business cooperation, and the points log's failure and retry path. It
 * reads lists and labels through ProfileTest's rows and text helpers. Backend replies arrive
 * asynchronously, so each check that depends on loaded data first polls with TestSupport.waitFor.
 * The last test swaps one backend handler and re-registers the whole UserHandlers set in a finally
 * block, so later tests get the default replies again.
 */
package com.mq511.pduser.atys.user;

import static com.mq511.pduser.atys.user.ProfileTest.rows;
import static com.mq511.pduser.atys.user.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.view.MyListView.XListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pdbackend.UserHandlers;

/** Open cities, the points log, customer service and business cooperation. */
@RunWith(AppTestRunner.class)
public class InformationTest {

    @Test
    public void theInformationScreensShowTheirData() {
        // The same ActivityUser stays open for all four menu clicks below, so each Screens.follow
        // picks up the screen that the preceding click started.
        ActivityUser user = ProfileTest.openUser("13900001141");
        Screens.click(user, R.id.aty_user_menu9);
        ActivityOpenCity cities = Screens.follow(ActivityOpenCity.class);
        // rows skips null items, which leaves out header and footer rows, so the list must equal
        // exactly these three cities in this order.
        TestSupport.waitFor(() -> rows(cities, R.id.aty_open_city_listview).equals(Arrays.asList("北京市", "贵阳市", "上海市")));

        Screens.click(user, R.id.aty_user_menu10);
        ActivityUserExperience points = Screens.follow(ActivityUserExperience.class);
        TestSupport.waitFor(() -> rows(points, R.id.aty_user_experience_listview).size() == 1);
        // Only the end of the row is compared because the row's start is not fixed by this test;
        // the +100 and the balance of 100 are the grant that a newly logged-in user starts with.
        assertTrue(rows(points, R.id.aty_user_experience_listview).get(0).endsWith(" 新用户赠送 +100，剩余100"));

        Screens.click(user, R.id.aty_user_menu11);
        ActivityCustomerService service = Screens.follow(ActivityCustomerService.class);
        // Only this label is polled; the other three are asserted at once, which relies on all
        // four being filled from the same reply.
        TestSupport.waitFor(() -> text(service, R.id.aty_customer_service_complain_textview_qq).equals("投诉QQ：800001"));
        assertEquals("投诉电话：4000000001", text(service, R.id.aty_customer_service_complain_textview_tel));
        assertEquals("咨询QQ：800002", text(service, R.id.aty_customer_service_consult_textview_qq));
        assertEquals("咨询电话：4000000002", text(service, R.id.aty_customer_service_consult_textview_tel));
        // The first phone icon must open the dialer through ACTION_DIAL, which places no call,
        // with the complaint number as a tel: URI.
        Screens.click(service, R.id.tel_img1);
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000001", dial.getDataString());
        // Tapping the consult label must start a chat URI that carries the consult number (800002)
        // as its uin.
        Screens.click(service, R.id.aty_customer_service_consult_textview_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800002", Screens.nextStarted().getDataString());

        Screens.click(user, R.id.aty_user_menu12);
        // The whole decor view's text is searched, so the check does not depend on which view
        // holds the sentence.
        View page = Screens.follow(ActivityBusinessCooperation.class).getWindow().getDecorView();
        assertTrue(Screens.visibleText(page).contains("欢迎各类商家、广告主与我们开展合作"));
    }

    @Test
    public void withoutQqTheChatSaysSo() {
        TestSupport.login("13900001142");
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // so the chat URI cannot open and the screen must fall back to its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityCustomerService service = Screens.open(ActivityCustomerService.class);
        TestSupport.waitFor(() -> text(service, R.id.aty_customer_service_complain_textview_qq).equals("投诉QQ：800001"));
        Screens.click(service, R.id.qq_img1);
        assertEquals("你本机还没有安装qq喔 ~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPointsLoadShowsItsMessageAndRetries() {
        // no one logged in: the backend refuses
        ActivityUserExperience points = Screens.open(ActivityUserExperience.class);
        // With no login, the backend refusal must bring up the failure view with the backend's
        // message.
        TestSupport.waitFor(() -> points.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        assertEquals("请先登录", text(points, R.id.txt_neterr));
        XListView list = points.findViewById(R.id.aty_user_experience_listview);
        // A pull-down that gets the same refusal must still stop the list's refresh spinner.
        Screens.pullDown(list);
        TestSupport.waitFor(() -> !Screens.spinning(list));
        // After logging in, the failure view's own refresh button retries in the same activity,
        // and success hides that view again.
        TestSupport.login("13900001143");
        Screens.click(points, R.id.bn_refresh);
        TestSupport.waitFor(() -> rows(points, R.id.aty_user_experience_listview).size() == 1);
        assertEquals(View.GONE, points.findViewById(R.id.view_load_fail).getVisibility());
        // The reply to request 1054 now carries an empty list, so this pull-down only checks that
        // the spinner stops when nothing comes back.
        TestSupport.backend().handle(1054, r -> new JSONObject().put("list", new JSONArray()));
        try {
            Screens.pullDown(list);
            TestSupport.waitFor(() -> !Screens.spinning(list));
        } finally {
            // Restores every default user handler, even if the waits above fail.
            UserHandlers.register(TestSupport.backend());
        }
    }
}
