/*
 * Exercises the customer shop list against the test backend: nearest-first order, opening a row,
 * name search, the category drop-down, the auto-turning banner, retry after a failed load, and
 * paging. Rows are read through the adapter and filtered to ShopItem, so rows that are not shops
 * never count. The paging test seeds 31 extra shops through the app's own requests, one more than
 * a page of 30. One test makes request 1014 fail and restores the normal ShopHandlers in a finally
 * block.
 */
package com.mq511.pduser.atys.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.ActivityWebView;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.atys.shop.adapter.JazzPagerAdapter;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.model.ShopItem;
import com.mq511.pduser.net.NetSubmit_1036;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.MyListView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pdbackend.Fail;
import pdbackend.ShopHandlers;

/** The customer's shop list: nearby shops, categories, search, banner, paging. */
@RunWith(AppTestRunner.class)
public class ShopListTest {
    /**
     * Every shop keyShops creates starts with this prefix, so keyRows counts only those shops
     * among the backend's others.
     */
    private static final String KEY = "九号街铺";

    static List<ShopItem> shops(ListView rows) {
        List<ShopItem> out = new ArrayList<ShopItem>();
        ListAdapter a = rows.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // A null adapter gives an empty list, and only ShopItem entries are kept.
            if (a.getItem(i) instanceof ShopItem) out.add((ShopItem) a.getItem(i));
        }
        return out;
    }

    static List<String> names(ListView rows) {
        List<String> out = new ArrayList<String>();
        for (ShopItem shop : shops(rows)) out.add(shop.getShopName());
        return out;
    }

    private static long keyRows(ListView rows) {
        return names(rows).stream().filter(n -> n.startsWith(KEY)).count();
    }

    private static View text(View v, String text) {
        // Walks the view tree depth first and returns the first TextView whose whole text equals
        // the given one, or null if there is none.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the action and waits for the list's next adapter (UpateData sets one a reply). */
    private static void replacing(ListView rows, Runnable action) {
        ListAdapter before = rows.getAdapter();
        action.run();
        // The comparison is by identity, so the wait passes only once a different adapter object
        // has been set.
        TestSupport.waitFor(() -> rows.getAdapter() != before);
    }

    /** The type button, then the category's button in the drop-down. */
    private static void category(ActivityShopList list, String name) {
        Screens.click(list, R.id.aty_shop_list_type_btn);
        View[] button = new View[1];
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog and the button are looked up inside the wait because the drop-down may
            // not be showing yet. The button found is carried out in an array.
            return d != null && d.isShowing() && (button[0] = text(d.getWindow().getDecorView(), name)) != null;
        });
        button[0].performClick();
    }

    /** 31 shops named KEY… far from the users, 16 美食 and 15 丽人, each its owner's, through the app's requests. */
    private static void keyShops() throws Exception {
        for (int i = 0; i < 31; i++) {
            // The phone suffix runs from 60 for i = 0 to 90 for i = 30, so no two shops share a
            // login.
            TestSupport.login("139000009" + (60 + i));
            int shopId = ShopOwnerTest.applied();
            ShopOwnerTest.Reply saved = new ShopOwnerTest.Reply();
            // Shops 0 to 15 get the 食 name and category 1, and shops 16 to 30 get the 丽 name and
            // category 3, all at longitude 106.0 and latitude 26.0. For example, i = 15 gives
            // KEY食15 and i = 16 gives KEY丽16.
            new NetSubmit_1036(shopId, KEY + (i < 16 ? "食" : "丽") + i, 106.0, 26.0, "", 5, "", "花溪区", i < 16 ? 1 : 3, 0,
                    "0851-86000900", new ArrayList<>(), "", saved);
            saved.json();
        }
    }

    @Test
    public void nearbyShopsComeNearestFirstAndARowOpensItsShop() {
        ActivityMain main = Screens.startLoggedIn("13900000901");
        Screens.click(main, R.id.aty_main_select2_layout);
        ActivityShopList list = Screens.follow(ActivityShopList.class);
        ListView rows = list.findViewById(R.id.aty_shop_list_listview);
        TestSupport.waitFor(() -> !shops(rows).isEmpty());
        List<ShopItem> shops = shops(rows);
        // Each distance must be no greater than the next one, so the list runs nearest first.
        for (int i = 1; i < shops.size(); i++) {
            assertTrue(shops.get(i - 1).getDistance() <= shops.get(i).getDistance());
        }
        assertTrue(names(rows).contains("洁净洗车"));
        // Position 1 is the first shop, one past the leading row, so the detail must open with
        // shops.get(0)'s id and name.
        rows.performItemClick(null, 1, 0);
        ActivityShopDetail detail = Screens.follow(ActivityShopDetail.class);
        assertEquals(shops.get(0).getShopId(), detail.getIntent().getIntExtra("shop_id", 0));
        TextView name = detail.findViewById(R.id.aty_shop_detail_name);
        TestSupport.waitFor(() -> name.getText().toString().equals(shops.get(0).getShopName()));
    }

    @Test
    public void theSearchFindsByNameAndTheBannerOpensAShopOrAPage() {
        TestSupport.login("13900000902");
        // The screen is built through a controller so the test can drive its lifecycle by hand
        // later.
        ActivityController<ActivityShopList> screen = Robolectric.buildActivity(ActivityShopList.class).setup();
        ActivityShopList list = screen.get();
        ListView rows = list.findViewById(R.id.aty_shop_list_listview);
        TestSupport.waitFor(() -> !shops(rows).isEmpty());
        Screens.type(list, R.id.aty_shop_list_edittext, "炸酱");
        Screens.click(list, R.id.aty_shop_list_search_btn);
        TestSupport.waitFor(() -> names(rows).equals(List.of("老北京炸酱面")));
        Screens.type(list, R.id.aty_shop_list_edittext, "没有这家店");
        Screens.click(list, R.id.aty_shop_list_search_btn);
        // A search with no match empties the list and shows the no-data toast. A pull-down
        // afterwards must still stop its spinner.
        TestSupport.waitFor(() -> names(rows).isEmpty());
        assertEquals("无数据了!", ShadowToast.getTextOfLatestToast());
        Screens.pullDown((XListView) rows);
        TestSupport.waitFor(() -> !Screens.spinning((XListView) rows));

        JazzyViewPager banner = list.findViewById(R.id.commerce_head_images);
        TestSupport.waitFor(() -> banner.getAdapter() != null);
        // After a full pause-to-resume cycle, three simulated seconds move the banner by exactly
        // one page, so the restart does not make it turn faster.
        screen.pause().stop().restart().start().resume();
        int at = banner.getCurrentItem();
        Screens.advance(3000);
        assertEquals(at + 1, banner.getCurrentItem());
        ((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
        Intent shop = Screens.nextStarted();
        assertEquals(ActivityShopDetail.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shop_id", 0));
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        Intent page = Screens.nextStarted();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.pduser.example/event", page.getStringExtra("url"));
    }

    @Test
    public void aBannerOfTwoImagesTurnsForwardAndBack() {
        TestSupport.login("13900000905");
        ActivityShopList list = Screens.open(ActivityShopList.class);
        JazzyViewPager banner = list.findViewById(R.id.commerce_head_images);
        TestSupport.waitFor(() -> banner.getAdapter() != null);
        List<ImgItem> two = new ArrayList<ImgItem>();
        for (int i = 0; i < 2; i++) {
            two.add(new ImgItem());
        }
        // A hand-built adapter with two blank images replaces the loaded one. Three steps forward
        // and two back must each leave three child views.
        banner.setAdapter(new JazzPagerAdapter(list, two, banner));
        for (int step : new int[] {1, 1, 1, -1, -1}) {
            banner.setCurrentItem(banner.getCurrentItem() + step);
            Screens.advance(1000);
            assertEquals(3, banner.getChildCount());
        }
    }

    @Test
    public void aFailedLoadIsRetriedWithTheSearchFromPageOne() {
        TestSupport.login("13900000904");
        ActivityShopList list;
        int[] asked = {0};
        // Request 1014 is replaced by a handler that counts calls and always fails. The count
        // shows that the pull-down and the search each sent one more request.
        TestSupport.backend().handle(1014, r -> {
            asked[0]++;
            throw new Fail("服务器忙");
        });
        try {
            list = Screens.open(ActivityShopList.class);
            TestSupport.waitFor(() -> list.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
            assertEquals("服务器忙", ((TextView) list.findViewById(R.id.txt_neterr)).getText().toString());
            XListView rows = list.findViewById(R.id.aty_shop_list_listview);
            Screens.pullDown(rows);
            TestSupport.waitFor(() -> asked[0] == 2 && !Screens.spinning(rows));
            Screens.type(list, R.id.aty_shop_list_edittext, "炸酱");
            Screens.click(list, R.id.aty_shop_list_search_btn);
            TestSupport.waitFor(() -> asked[0] == 3);
        } finally {
            ShopHandlers.register(TestSupport.backend());
        }
        // With the normal handlers back, the error view's refresh button reloads with the search
        // text still in the box. Only the matching shop appears, and the error view is hidden.
        Screens.click(list, R.id.bn_refresh);
        ListView rows = list.findViewById(R.id.aty_shop_list_listview);
        TestSupport.waitFor(() -> names(rows).equals(List.of("老北京炸酱面")));
        assertEquals(View.GONE, list.findViewById(R.id.view_load_fail).getVisibility());
    }

    @Test
    public void aKeyboardSearchAndACategoryPageTheirOwnResultsFromPageOne() throws Exception {
        // keyShops logs in as each owner in turn, so the customer logs in only after it.
        keyShops();
        TestSupport.login("13900000903");
        ActivityShopList list = Screens.open(ActivityShopList.class);
        ListView rows = list.findViewById(R.id.aty_shop_list_listview);
        TestSupport.waitFor(() -> !shops(rows).isEmpty());
        // 美食 holds the backend's own food shop and keyShops' category-1 shops, but none of its
        // category-3 shops.
        replacing(rows, () -> category(list, "美食"));
        assertTrue(names(rows).contains("老北京炸酱面"));
        assertTrue(names(rows).contains(KEY + "食15"));
        assertFalse(names(rows).contains(KEY + "丽16"));

        EditText search = list.findViewById(R.id.aty_shop_list_edittext);
        search.setText(KEY);
        // The keyboard search action loads only the first page, 30 of the 31 key shops. Loading
        // more adds the last key shop and nothing else.
        replacing(rows, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(30, keyRows(rows));
        Screens.loadMore(rows);
        TestSupport.waitFor(() -> keyRows(rows) == 31 && shops(rows).size() == 31);

        // Switching to 全部 keeps the search text and starts again from page one: 30 rows, then 31
        // after loading more.
        replacing(rows, () -> category(list, "全部"));
        assertEquals(30, keyRows(rows));
        Screens.loadMore(rows);
        TestSupport.waitFor(() -> keyRows(rows) == 31 && shops(rows).size() == 31);

        // 丽人 with the search text lists its 15 key shops. The search button then pages all 31 key
        // shops, 30 first and 31 after loading more.
        replacing(rows, () -> category(list, "丽人"));
        assertEquals(15, keyRows(rows));
        Screens.click(list, R.id.aty_shop_list_search_btn);
        TestSupport.waitFor(() -> keyRows(rows) == 30 && shops(rows).size() == 30);
        Screens.loadMore(rows);
        TestSupport.waitFor(() -> keyRows(rows) == 31 && shops(rows).size() == 31);
    }
}
