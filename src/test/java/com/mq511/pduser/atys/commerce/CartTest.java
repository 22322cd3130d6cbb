/*
 * Covers the shopping cart. Goods are added through request 1083 or from the product screen.
 * Ticking cart lines forms the subtotal, a swipe deletes a line, and checkout runs through
 * ActivitySubmitOrder. The checks on an empty selection, a missing contact or address and a short
 * balance are also covered. The AssembleProduct singleton is cleared before each test so ticks
 * from one test cannot carry into the next. The helpers add goods, open the cart and tick a row;
 * ProductDetailsTest supplies the product-screen helpers.
 */
package com.mq511.pduser.atys.commerce;

import static com.mq511.pduser.TestSupport.waitFor;
import static com.mq511.pduser.atys.commerce.ProductDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.user.ActivityExtraIncome;
import com.mq511.pduser.net.NetSubmit_1083;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CartTest {

    @Before
    public void nothingTicked() {
        AssembleProduct.getInstance().clear();
    }

    /** Adds to the logged-in user's cart as the product screen does (1083). */
    static void add(int wareId, String type, int n) {
        // done holds the reply data on success or the message on failure, so the wait ends on
        // either outcome. The outcome itself is not checked.
        String[] done = new String[1];
        new NetSubmit_1083(wareId, "", type, 0, 0, n, new NetSubmit_1083.Callback() {
            public void onSuccess(String aData) { done[0] = aData; }
            public void onFail(int aResult, String aMsg) { done[0] = aMsg; }
        });
        waitFor(() -> done[0] != null);
    }

    static ListView cart() {
        ListView list = Screens.open(ActivityShopCart.class).findViewById(R.id.cart_list);
        // Waits until the list has rows, so callers need at least one line already in the cart.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    static void tick(ListView list, int row) {
        ((CheckBox) list.getChildAt(row).findViewById(R.id.item_sel)).performClick();
        // Advancing by 0 runs the work the click posted, so the subtotal text is current before it
        // is read.
        Screens.advance(0);
    }

    @Test
    public void buyTheTickedCartLines() {
        ActivityCommerceCaleDetails d = ProductDetailsTest.scratchedFromTheMall(Screens.startLoggedIn("13900001041"), 1);
        Screens.click(d, R.id.my_buy);
        ProductDetailsTest.choose(d, R.id.gridview2, 0);
        Screens.click(d, R.id.submit);
        // The cart badge reaching 1 shows that the add-to-cart request finished.
        waitFor(() -> text(d, R.id.cart_num).equals("1"));
        Screens.click(d, R.id.layout_cart);
        ActivityShopCart cart = Screens.follow(ActivityShopCart.class);
        ListView list = cart.findViewById(R.id.cart_list);
        waitFor(() -> list.getChildCount() == 1);
        tick(list, 0);
        // With one ticked line the subtotal is that line's price, 59.0, and the order screen shows
        // the same amount.
        assertEquals("合计：59.0", text(cart, R.id.sub_price));
        Screens.click(cart, R.id.my_buy);

        ActivitySubmitOrder order = Screens.follow(ActivitySubmitOrder.class);
        assertEquals("应付金额：￥59.0", text(order, R.id.aty_submit_order_money));
        assertEquals("13900001041", text(order, R.id.aty_submit_order_phone));
        Screens.type(order, R.id.aty_submit_order_contact, "王先生");
        Screens.type(order, R.id.aty_submit_order_address, "贵阳市中华中路1号");
        ((RadioButton) order.findViewById(R.id.aty_submit_order_pay_cash)).setChecked(true);
        Screens.click(order, R.id.aty_submit_order_btn);
        waitFor(order::isFinishing);
        assertEquals("下单成功~", ShadowToast.getTextOfLatestToast());
        // The ordered line has left the cart, so the badge on product 101 reads 0 again.
        assertEquals("0", text(ProductDetailsTest.product(null, 101), R.id.cart_num));
    }

    @Test
    public void ticksMakeTheSubtotalAndASwipeDeletesALine() {
        TestSupport.login("13900001042");
        // Row 0 holds two of ware 101 and row 1 one of ware 201.
        add(101, "黑巧", 2);
        add(201, "", 1);
        ListView list = cart();
        ActivityShopCart cart = (ActivityShopCart) list.getContext();
        assertEquals(2, list.getChildCount());
        tick(list, 0);
        tick(list, 1);
        // Worked through: with both lines ticked, 137.9 = 118.0 for row 0 (two at 59.0) plus 19.9
        // for row 1.
        assertEquals("合计：137.9", text(cart, R.id.sub_price));
        tick(list, 0);
        // Unticking row 0 leaves only row 1's 19.9.
        assertEquals("合计：19.9", text(cart, R.id.sub_price));

        ViewGroup row = (ViewGroup) list.getChildAt(0);
        int y = row.getTop() + row.getHeight() / 2, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // The swipe is built by hand: down near the right edge at the row's middle height, moves
        // leftward in 20-pixel steps, then up at x = 0. Every event shares the same time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int x = w - 30; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        View menu = row.getChildAt(0);
        // After the swipe, the menu (the row's first child) must end exactly at the list's right
        // edge, meaning it is fully revealed.
        assertEquals(w, (int) (menu.getX() + menu.getWidth()));
        ((ViewGroup) menu).getChildAt(1).performClick();
        // The menu's second child deletes the line. A dialog shows while the delete runs, so the
        // wait needs both one line left and that dialog closed.
        waitFor(() -> list.getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        // The remaining line keeps its tick, and the subtotal stays at 19.9.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_sel)).isChecked());
        assertEquals("合计：19.9", text(cart, R.id.sub_price));
        // Opening the cart again reloads it, which shows the deletion reached the backend.
        ListView again = cart();
        assertEquals(1, again.getChildCount());
        assertEquals("贵州辣椒酱", ((TextView) again.getChildAt(0).findViewById(R.id.title)).getText().toString());

        Screens.click(cart, R.id.my_buy);
        ActivitySubmitOrder order = Screens.follow(ActivitySubmitOrder.class);
        Screens.type(order, R.id.aty_submit_order_contact, "王先生");
        Screens.type(order, R.id.aty_submit_order_address, "贵阳市中华中路1号");
        // No payment radio is set here, unlike the first test.
        Screens.click(order, R.id.aty_submit_order_btn);
        waitFor(order::isFinishing);
        ActivityExtraIncome wallet = Screens.open(ActivityExtraIncome.class);
        // After the 19.9 order, the wallet balance must settle at 130.1.
        waitFor(() -> text(wallet, R.id.aty_extra_income_money).equals("130.1"));
    }

    @Test
    public void checkoutNeedsATickedLineAndTheOrderAContactAndAnAddress() {
        TestSupport.login("13900001043");
        add(202, "", 2);
        ListView list = cart();
        ActivityShopCart cart = (ActivityShopCart) list.getContext();
        Screens.click(cart, R.id.my_buy);
        // With nothing ticked the subtotal is 0, so checkout is refused with this toast and no
        // screen is started.
        assertEquals("合计价格为为0,请选择要购买的商品哦~", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
        tick(list, 0);
        Screens.click(cart, R.id.my_buy);
        ActivitySubmitOrder order = Screens.follow(ActivitySubmitOrder.class);
        Screens.click(order, R.id.aty_submit_order_btn);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        Screens.type(order, R.id.aty_submit_order_contact, "李女士");
        Screens.click(order, R.id.aty_submit_order_btn);
        assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
        Screens.type(order, R.id.aty_submit_order_address, "贵阳市中华中路1号");
        Screens.click(order, R.id.aty_submit_order_btn);
        // With contact and address filled the order reaches the backend, which refuses it for lack
        // of balance. The order screen therefore stays open.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!order.isFinishing());
    }
}
