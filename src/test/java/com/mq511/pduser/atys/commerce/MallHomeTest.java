/*
 * Tests the mall screens: ActivityCommerceList with its goods and specialty tabs, filter dialog,
 * timed banner and paged lists, the older ActivityCommerceList_bak, and the brand list
 * CommerceCaleList. Several tests replace backend handlers (1046 for goods, once 1078 for
 * specialties) and restore the commerce handlers in finally. The static helpers read names from a
 * list's adapter, tap rows, search a view tree for a text, pick filter entries and reach the mall
 * from ActivityMain. With onePerPage() installed, the names "class-page" show which class and page
 * each request asked for.
 */
package com.mq511.pduser.atys.commerce;

import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.ActivityWebView;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.MyListView.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pdbackend.CommerceHandlers;
import pdbackend.Fail;
import pdbackend.Request;

@RunWith(AppTestRunner.class)
public class MallHomeTest {

    /** The names shown in the rows of a goods list (header and footer rows left out). */
    static List<String> names(AbsListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Every adapter position is built fresh, and only views with an item_name are kept, which
        // drops the header and footer rows. A null adapter gives an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView name = a.getView(i, null, list).findViewById(R.id.item_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /** Taps the row at the list position (the pull header is position 0 of an XListView). */
    static void tapRow(AbsListView list, int position) {
        // The click gets a freshly built view for the position and an id of 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The view under root that shows exactly the text, or null. */
    static View find(View root, String text) {
        // The search is depth-first in child order and returns the first exact match. Views that
        // are not TextViews are only descended into.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Opens the filter dialog of the shown tab and chooses the entry. */
    static void filter(Activity mall, String entry) {
        Screens.click(mall, R.id.type);
        // The one-element array lets the lambda hand back the entry it found.
        View[] button = new View[1];
        // waitFor polls until a dialog is shown and the entry is in it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && (button[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry)) != null);
        button[0].performClick();
    }

    static ActivityCommerceList mall(ActivityMain main) {
        Screens.click(main, R.id.aty_main_select3_layout);
        ActivityCommerceList mall = Screens.follow(ActivityCommerceList.class);
        ListView goods = mall.findViewById(R.id.cale_list);
        // The unfiltered mall is ready once three goods are listed.
        waitFor(() -> names(goods).size() == 3);
        return mall;
    }

    static void tapBanner(ActivityCommerceList mall) {
        JazzyViewPager banner = mall.findViewById(R.id.commerce_head_images);
        // The pager's current item, taken modulo 3, is the key passed to findViewFromObject.
        // Clicking that view opens what the shown banner points to.
        banner.findViewFromObject(banner.getCurrentItem() % 3).performClick();
    }

    @Test
    public void mallListsGoodsAndSpecialtiesByFilterAndOpensTheBanner() {
        ActivityCommerceList mall = mall(Screens.startLoggedIn("13900001001"));
        ListView goods = mall.findViewById(R.id.cale_list);
        assertEquals(Arrays.asList("进口巧克力礼盒", "蓝牙耳机", "纯棉T恤"), names(goods));
        filter(mall, "数码");
        // The 数码 filter leaves only 蓝牙耳机.
        waitFor(() -> names(goods).equals(Arrays.asList("蓝牙耳机")));

        Screens.click(mall, R.id.txt_top_view_two);
        ListView specialties = mall.findViewById(R.id.specialty_list);
        waitFor(() -> names(specialties).size() == 3);
        filter(mall, "云南");
        waitFor(() -> names(specialties).equals(Arrays.asList("云南普洱茶")));

        tapBanner(mall);
        Intent next = Screens.nextStarted();
        assertEquals(ActivityCommerceCaleDetails.class.getName(), next.getComponent().getClassName());
        // The first banner opens product 101.
        assertEquals(101, next.getIntExtra("ware_id", 0));
    }

    @Test
    public void bannerAdvancesEveryThreeSecondsToTheWebPageAndTheOfflineList() {
        ActivityCommerceList mall = Screens.open(ActivityCommerceList.class);
        waitFor(() -> ((JazzyViewPager) mall.findViewById(R.id.commerce_head_images)).getAdapter() != null);
        // Each 3000 ms step moves the banner one page on. The second page opens the web view with
        // its URL, and the third opens ActivityCommerceLinesList.
        Screens.advance(3000);
        tapBanner(mall);
        Intent web = Screens.nextStarted();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://shop.pduser.example/sale", web.getStringExtra("url"));
        Screens.advance(3000);
        tapBanner(mall);
        assertEquals(ActivityCommerceLinesList.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsNothingPastTheLastPageAndRowsOpenTheProduct() {
        ActivityCommerceList mall = Screens.open(ActivityCommerceList.class);
        ListView goods = mall.findViewById(R.id.cale_list);
        waitFor(() -> names(goods).size() == 3);
        // The adapter is kept so that row 3's button can be reached later without scrolling.
        ListAdapter rows = goods.getAdapter();
        Screens.loadMore(goods);
        waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        // Asking past the last page shows the toast and adds no rows.
        assertEquals(3, names(goods).size());

        // Position 0 is the pull header, so position 2 is the second goods row (ware 102).
        // Position 3 is the third row, whose btn_try button opens ware 103 once advance runs the
        // click.
        tapRow(goods, 2);
        assertEquals(102, Screens.nextStarted().getIntExtra("ware_id", 0));
        rows.getView(3, null, goods).findViewById(R.id.btn_try).performClick();
        Screens.advance(0);
        assertEquals(103, Screens.nextStarted().getIntExtra("ware_id", 0));
    }

    /**
     * 1046 as one goods a page, named "class_id-page": three pages in each class, none in class 3 (服饰).
     */
    static void onePerPage() {
        TestSupport.backend().handle(1046, r -> {
            JSONObject in = TestSupport.data(r);
            int page = in.optInt("page");
            int cls = in.optInt("class_id");
            JSONArray list = new JSONArray();
            // Example: class 2, page 1 gives one item with ware_id 101 named "2-1". Page 4, or any
            // page of class 3, gives an empty list.
            if (page <= 3 && cls != 3) {
                list.put(new JSONObject().put("ware_id", 100 + page).put("name", cls + "-" + page));
            }
            return new JSONObject().put("list", list).toString();
        });
    }

    /** The failure view beside the list. */
    static View failView(View list) {
        // The failure view is searched for among the list's parent's children, not across the
        // whole screen.
        return ((View) list.getParent()).findViewById(R.id.view_load_fail);
    }

    @Test
    public void tabOnePagesOnAfterARefreshATabSwitchAndAFailedLoadMoreAndHidesAnEmptyClass() {
        onePerPage();
        try {
            ActivityCommerceList mall = Screens.open(ActivityCommerceList.class);
            XListView goods = mall.findViewById(R.id.cale_list);
            filterRefreshAndLoadMore(mall, goods);

            Screens.click(mall, R.id.txt_top_view_two);
            Screens.click(mall, R.id.txt_top_view_one);
            // Switching to tab two and back reloads tab one from its first page.
            waitFor(() -> names(goods).size() == 1);
            assertEquals(List.of("0-1"), names(goods));
            Screens.loadMore(goods);
            waitFor(() -> names(goods).size() == 2);

            failedLoadMoreIsAskedAgain(goods);

            filter(mall, "服饰");
            waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
            // Class 3 (服饰) is empty, so the toast shows and the goods list is hidden.
            assertNotEquals(View.VISIBLE, goods.getVisibility());
        } finally {
            CommerceHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void theOldMallPagesOnAfterARefreshAFailedLoadMoreAndATabSwitchAndHidesEmptyFilters() {
        onePerPage();
        try {
            ActivityCommerceList_bak bak = Screens.open(ActivityCommerceList_bak.class);
            XListView goods = bak.findViewById(R.id.cale_list);
            filterRefreshAndLoadMore(bak, goods);

            failedLoadMoreIsAskedAgain(goods);

            Screens.click(bak, R.id.txt_top_view_two);
            XListView specialties = bak.findViewById(R.id.specialty_list);
            waitFor(() -> names(specialties).size() == 3);
            // The specialty request 1078 now answers with an empty list.
            TestSupport.backend().handle(1078, r -> "{\"list\":[]}");
            filter(bak, "北京");
            // The old screen's empty message for specialties is 没有数据, and its failure view shows
            // the placeholder text.
            waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
            assertNotEquals(View.VISIBLE, specialties.getVisibility());
            assertTrue(Screens.visibleText(failView(specialties)).contains("商品入驻中、请期待哦~"));

            Screens.click(bak, R.id.txt_top_view_one);
            waitFor(() -> names(goods).size() == 1);
            assertEquals(List.of("0-1"), names(goods));
            filter(bak, "服饰");
            waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
            assertNotEquals(View.VISIBLE, goods.getVisibility());
        } finally {
            CommerceHandlers.register(TestSupport.backend());
        }
    }

    /** On one good a page: a filter, a pull-down back to all goods, then their second page. */
    private static void filterRefreshAndLoadMore(Activity screen, XListView goods) {
        // The unfiltered list comes as class 0, page 1. The 数码 filter asks for class 2. Pulling
        // down returns to all goods, page 1, and load-more then adds page 2.
        waitFor(() -> names(goods).equals(List.of("0-1")));
        filter(screen, "数码");
        waitFor(() -> names(goods).equals(List.of("2-1")));
        Screens.pullDown(goods);
        waitFor(() -> names(goods).equals(List.of("0-1")));
        Screens.loadMore(goods);
        waitFor(() -> names(goods).size() == 2);
        assertEquals(List.of("0-1", "0-2"), names(goods));
    }

    /** With two pages shown, a failed third shows the failure view and stops the spinner; the next try gets it. */
    private static void failedLoadMoreIsAskedAgain(XListView goods) {
        // Every 1046 request now fails.
        TestSupport.backend().handle(1046, r -> {
            throw new Fail("服务器忙");
        });
        Screens.loadMore(goods);
        waitFor(() -> failView(goods).getVisibility() == View.VISIBLE);
        assertFalse(Screens.spinning(goods));
        // The usual one-per-page handler is restored. The next load-more must ask for page 3 again
        // and get "0-3", so the failed page was not skipped.
        onePerPage();
        Screens.loadMore(goods);
        waitFor(() -> names(goods).size() == 3);
        assertEquals(List.of("0-1", "0-2", "0-3"), names(goods));
    }

    @Test
    public void screensWithoutARouteOpenWhenStartedDirectly() {
        Intent brand = new Intent(RuntimeEnvironment.getApplication(), CommerceCaleList.class).putExtra("brand_id", 1);
        CommerceCaleList list = Screens.open(CommerceCaleList.class, brand);
        ListView goods = list.findViewById(R.id.cale_list);
        // Brand 1 lists two of the three goods.
        waitFor(() -> names(goods).equals(Arrays.asList("进口巧克力礼盒", "蓝牙耳机")));
        // Position 1 is the first goods row, ware 101.
        tapRow(goods, 1);
        assertEquals(101, Screens.nextStarted().getIntExtra("ware_id", 0));
        // Without a brand_id extra the screen finishes at once.
        assertTrue(Screens.open(CommerceCaleList.class).isFinishing());

        ActivityCommerceList_bak bak = Screens.open(ActivityCommerceList_bak.class);
        ListView old = bak.findViewById(R.id.cale_list);
        waitFor(() -> names(old).size() == 3);
    }

    @Test
    public void brandGoodsRetryAFailedLoadStopTheirSpinnersAndAskAFailedPageAgain() {
        // A thread-safe list, because the test reads it while the handler adds to it.
        List<Integer> asked = new CopyOnWriteArrayList<>();
        // While reply[0] is null the handler fails. Otherwise its text is returned as the reply.
        String[] reply = {null};
        TestSupport.backend().handle(1046, r -> {
            asked.add(page(r));
            if (reply[0] == null) {
                throw new Fail("服务器忙");
            }
            return reply[0];
        });
        try {
            Intent brand = new Intent(RuntimeEnvironment.getApplication(), CommerceCaleList.class).putExtra("brand_id", 1);
            CommerceCaleList list = Screens.open(CommerceCaleList.class, brand);
            waitFor(() -> list.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
            // After a failed first load the loading view is hidden and the failure view shows.
            assertEquals(View.GONE, list.findViewById(R.id.view_loading).getVisibility());
            // Ware 1 has sold 85 of 100 and ware 2 only 5 of 100. The asserts below expect the
            // nervous marker on the first row only.
            reply[0] = "{list:[{ware_id:1,name:'紧俏',sale_number:85,stock_number:100},"
                    + "{ware_id:2,name:'充足',sale_number:5,stock_number:100}]}";
            Screens.click(list, R.id.bn_refresh);
            XListView goods = list.findViewById(R.id.cale_list);
            waitFor(() -> names(goods).size() == 2);
            View row = goods.getAdapter().getView(1, null, goods);
            assertEquals(View.VISIBLE, row.findViewById(R.id.nervous).getVisibility());
            // Passing the first row as the view to reuse checks that the marker is hidden again on
            // a recycled row.
            assertEquals(View.GONE, goods.getAdapter().getView(2, row, goods).findViewById(R.id.nervous).getVisibility());

            reply[0] = null;
            Screens.pullDown(goods);
            waitFor(() -> !Screens.spinning(goods));
            Screens.loadMore(goods);
            waitFor(() -> !Screens.spinning(goods));
            reply[0] = "{list:[]}";
            Screens.loadMore(goods);
            waitFor(() -> !Screens.spinning(goods));
            // Worked through: a failed first load and the refresh button ask for page 1, the
            // failed pull-down asks for page 1 again, and both load-mores ask for page 2, because
            // the failed one did not advance the page.
            assertEquals(Arrays.asList(1, 1, 1, 2, 2), asked);
            Screens.pullDown(goods);
            // A pull-down that gets an empty list must also stop its spinner.
            waitFor(() -> !Screens.spinning(goods));
        } finally {
            CommerceHandlers.register(TestSupport.backend());
        }
    }

    /** The page a list request asks for. */
    static int page(Request r) {
        // optInt gives 0 when the request data has no page.
        return TestSupport.data(r).optInt("page");
    }
}
