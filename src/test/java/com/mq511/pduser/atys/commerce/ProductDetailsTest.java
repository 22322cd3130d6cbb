/*
 * Robolectric tests of the product details screen. They cover the scratch cards for price and
 * rebate, the buy panel with size, colour and quantity, the daily redraw limit, refusal of missing
 * or unknown products, and the related goods list with its retry. The package-level helpers at the
 * top drive the screen the way a user would, and other tests in this package reuse them, such as
 * scratch and text in the offline goods tests. Tests that install failing handlers through
 * TestSupport.backend() re-register CommerceHandlers in finally, so the shared backend is normal
 * again for later tests.
 */
package com.mq511.pduser.atys.commerce;

import static com.mq511.pduser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pdbackend.CommerceHandlers;
import pdbackend.Fail;

@RunWith(AppTestRunner.class)
public class ProductDetailsTest {

    /** Drags a finger across the whole card, row by row, and lifts it. */
    static void scratch(View card) {
        // Width and height stay zero until layout has run, and the strokes below need real
        // coordinates.
        waitFor(() -> card.getWidth() > 0 && card.getHeight() > 0);
        int w = card.getWidth(), h = card.getHeight();
        // All events share one timestamp as both down time and event time; only the positions
        // vary.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Zigzags down the card in 6 px steps, with x switching between the right edge (when y is
        // divisible by 12) and the left edge. For h = 30 the points are (w,0), (0,6), (w,12),
        // (0,18), (w,24), (0,30), (w,36); running to h + 6 carries the last stroke past the bottom
        // edge.
        for (int y = 0; y <= h + 6; y += 6) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, y % 12 == 0 ? w : 0, y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
        // Runs the main looper's pending tasks, so anything the card posts on lift has happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The card is the first child of the rebate container. Once a rebate has been reported, the
     * same slot holds a TextView with its value, as
     * scratchedRebateIsReportedAndShownAsTextNextTime checks.
     */
    static View rebateCard(Activity d) {
        return ((ViewGroup) d.findViewById(R.id.layout_guafanli)).getChildAt(0);
    }

    /** The product screen of ware_id for a user logged in with the phone, once 1048 has filled it. */
    static ActivityCommerceCaleDetails product(String phone, int wareId) {
        // A null phone keeps whoever is already logged in, which lets a test reopen the screen as
        // the same user.
        if (phone != null) {
            TestSupport.login(phone);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityCommerceCaleDetails.class).putExtra("ware_id", wareId);
        ActivityCommerceCaleDetails d = Screens.open(ActivityCommerceCaleDetails.class, i);
        // A non-empty name is taken as the sign that the details reply has filled the screen.
        waitFor(() -> text(d, R.id.name).length() > 0);
        return d;
    }

    /** From ActivityMain: the mall, then the details of the product in the row, once shown. */
    static ActivityCommerceCaleDetails fromTheMall(ActivityMain main, int row) {
        ListView goods = MallHomeTest.mall(main).findViewById(R.id.cale_list);
        MallHomeTest.tapRow(goods, row);
        ActivityCommerceCaleDetails d = Screens.follow(ActivityCommerceCaleDetails.class);
        waitFor(() -> text(d, R.id.name).length() > 0);
        return d;
    }

    /** From ActivityMain: the mall, the product in the row, both cards scratched. */
    static ActivityCommerceCaleDetails scratchedFromTheMall(ActivityMain main, int row) {
        ActivityCommerceCaleDetails d = fromTheMall(main, row);
        scratch(d.findViewById(R.id.guaguale));
        scratch(rebateCard(d));
        return d;
    }

    static void choose(Activity d, int grid, int cell) {
        GridView g = d.findViewById(grid);
        // Builds the cell's view from the adapter and passes it with cell as both position and id,
        // as a tap on that cell would.
        g.performItemClick(g.getAdapter().getView(cell, null, g), cell, cell);
    }

    @Test
    public void scratchPriceAndRebateThenAddToCart() {
        ActivityMain main = Screens.startLoggedIn("13900001011");
        ActivityCommerceCaleDetails d = fromTheMall(main, 1);
        assertEquals("进口巧克力礼盒", text(d, R.id.name));

        // Before any scratch, the buy button shows the rules dialog instead of the buy panel.
        Screens.click(d, R.id.my_buy);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.show_rule_img));
        ShadowDialog.getLatestDialog().dismiss();

        scratch(d.findViewById(R.id.guaguale));
        assertEquals("￥59.0", text(d, R.id.count_price));
        scratch(rebateCard(d));
        assertTrue(text(d, R.id.fl_price).startsWith("返￥"));

        Screens.click(d, R.id.my_buy);
        View panel = d.findViewById(R.id.include_view_show_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        choose(d, R.id.gridview2, 1);
        // Six taps leave the quantity at 5, so for this product it stops growing there.
        for (int i = 0; i < 6; i++) {
            Screens.click(d, R.id.gruop_btnadd);
        }
        assertEquals("5", text(d, R.id.sel_gruop_num));
        Screens.click(d, R.id.submit);
        // The cart count changes only once the add reply returns; the panel then closes.
        waitFor(() -> text(d, R.id.cart_num).equals("5"));
        assertEquals("加入成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void scratchedRebateIsReportedAndShownAsTextNextTime() {
        ActivityCommerceCaleDetails d = product("13900001012", 102);
        // Scratching the rebate reports it. Reopening as the same user then shows the stored value
        // as text in the card slot, where a scratch card was before.
        scratch(rebateCard(d));
        String rebate = text(d, R.id.fl_price);

        ActivityCommerceCaleDetails again = product(null, 102);
        assertEquals(rebate, ((TextView) rebateCard(again)).getText().toString());
        scratch(again.findViewById(R.id.guaguale));
        Screens.click(again, R.id.my_buy);
        assertEquals(View.VISIBLE, again.findViewById(R.id.include_view_show_layout).getVisibility());
    }

    @Test
    public void anotherChanceDrawsANewRebateWhileTheDailyCountAllows() {
        ActivityCommerceCaleDetails first = product("13900001013", 103);
        View firstCard = rebateCard(first);
        Screens.click(first, R.id.want_buy);
        // Want-to-buy on this screen draws a new rebate, which appears as a different card view in
        // the slot.
        waitFor(() -> rebateCard(first) != firstCard);
        ActivityCommerceCaleDetails d = product(null, 103);
        assertEquals(View.VISIBLE, d.findViewById(R.id.want_buy).getVisibility());
        View card = rebateCard(d);
        Screens.click(d, R.id.want_buy);
        waitFor(() -> rebateCard(d) != card);
        View last = rebateCard(d);
        // This is the third draw of the day for this user. The two before it were accepted; this
        // one is refused with a toast, and the card is left as it was.
        Screens.click(d, R.id.want_buy);
        waitFor(() -> "今日三次机会已经刮完了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(last, rebateCard(d));
        // A fresh screen for the same product now hides the redraw button.
        assertEquals(View.GONE, product(null, 103).findViewById(R.id.want_buy).getVisibility());
    }

    @Test
    public void buyPanelAsksForSizeAndColourAndTheServerKeepsTheLimit() {
        ActivityCommerceCaleDetails d = product("13900001014", 103);
        scratch(d.findViewById(R.id.guaguale));
        scratch(rebateCard(d));
        Screens.click(d, R.id.my_buy);
        // Submitting with nothing chosen names the size first and the colour only after a size is
        // picked, so the order of these checks is fixed.
        Screens.click(d, R.id.submit);
        assertEquals("请选择尺寸", ShadowToast.getTextOfLatestToast());
        choose(d, R.id.gridview1, 1);
        Screens.click(d, R.id.submit);
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        choose(d, R.id.gridview2, 0);
        // Stepping down from the starting quantity leaves it at 1.
        Screens.click(d, R.id.gruop_btndown);
        assertEquals("1", text(d, R.id.sel_gruop_num));
        for (int i = 0; i < 4; i++) {
            Screens.click(d, R.id.gruop_btnadd);
        }
        Screens.click(d, R.id.submit);
        waitFor(() -> text(d, R.id.cart_num).equals("3"));

        Screens.click(d, R.id.my_buy);
        // With 3 already in the cart, the server's per-product limit refuses 2 more. The panel
        // stays open and the cart count is unchanged.
        Screens.click(d, R.id.gruop_btndown);
        Screens.click(d, R.id.submit);
        waitFor(() -> "超过限购数量（最多3件）".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.include_view_show_layout).getVisibility());
        assertEquals("3", text(d, R.id.cart_num));
    }

    @Test
    public void missingOrUnknownProductIsRefused() {
        // With no ware_id extra, the screen finishes straight away with an error toast.
        assertTrue(Screens.open(ActivityCommerceCaleDetails.class).isFinishing());
        assertEquals("数据出错了~", ShadowToast.getTextOfLatestToast());
        Screens.open(ActivityCommerceCaleDetails.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCommerceCaleDetails.class).putExtra("ware_id", 9999));
        // The server refuses an unknown id, and the loading dialog is dismissed rather than left
        // showing.
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A details request that fails with an empty message gives the generic failure toast.
        TestSupport.backend().handle(1048, r -> { throw new Fail(""); });
        try {
            Screens.open(ActivityCommerceCaleDetails.class, new Intent(RuntimeEnvironment.getApplication(),
                    ActivityCommerceCaleDetails.class).putExtra("ware_id", 101));
            waitFor(() -> "操作失败! 0".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            CommerceHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void relatedGoodsOfTheBrandOpenTheirDetails() {
        ActivityMain main = Screens.startLoggedIn("13900001015");
        ActivityCommerceCaleDetails d = fromTheMall(main, 1);
        Screens.click(d, R.id.good_other);
        ActivityCommerceOtherList other = Screens.follow(ActivityCommerceOtherList.class);
        GridView grid = other.findViewById(R.id.gridview_other);
        waitFor(() -> MallHomeTest.names(grid).equals(Arrays.asList("进口巧克力礼盒", "蓝牙耳机")));
        MallHomeTest.tapRow(grid, 1);
        // Tapping a related item opens its details with that item's ware_id.
        assertEquals(102, Screens.nextStarted().getIntExtra("ware_id", 0));
    }

    @Test
    public void relatedSpecialtiesComeFromTheSpecialtyList() {
        // A specialty product's related list comes from the specialty source and shows that
        // source's own names and prices.
        Screens.click(product("13900001016", 202), R.id.good_other);
        GridView grid = Screens.follow(ActivityCommerceOtherList.class).findViewById(R.id.gridview_other);
        waitFor(() -> MallHomeTest.names(grid).equals(Arrays.asList("贵州辣椒酱", "北京烤鸭礼盒", "云南普洱茶")));
        assertEquals("19.9", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void relatedGoodsThatFailToLoadOfferTheRetry() {
        // ware_type 0 with a brand goes through request 1046 and ware_type 1 through 1078; each is
        // made to fail and is then retried.
        related(1046, 0, 1, "蓝牙耳机");
        related(1078, 1, 2, "云南普洱茶");
    }

    /** Opens the related goods of one source while its request fails, then retries. */
    static void related(int pId, int wareType, int brandId, String lastName) {
        ActivityCommerceOtherList other;
        // Every request with this id fails while the screen opens.
        TestSupport.backend().handle(pId, r -> {
            throw new Fail("服务器忙");
        });
        try {
            other = Screens.open(ActivityCommerceOtherList.class, new Intent(RuntimeEnvironment.getApplication(),
                    ActivityCommerceOtherList.class).putExtra("ware_type", wareType).putExtra("brand_id", brandId));
            waitFor(() -> other.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
            // The failure view replaces the loading view rather than showing beside it.
            assertEquals(View.GONE, other.findViewById(R.id.view_loading).getVisibility());
        } finally {
            // The handlers are restored before the retry, so the refresh below reaches the normal
            // handler.
            CommerceHandlers.register(TestSupport.backend());
        }
        // Refresh sends the same request again; now answered, it fills the grid and hides the
        // failure view.
        Screens.click(other, R.id.bn_refresh);
        GridView grid = other.findViewById(R.id.gridview_other);
        waitFor(() -> MallHomeTest.names(grid).contains(lastName));
        assertEquals(View.GONE, other.findViewById(R.id.view_load_fail).getVisibility());
    }
}
