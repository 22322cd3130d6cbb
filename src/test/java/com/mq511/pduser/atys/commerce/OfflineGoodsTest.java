/*
 * Robolectric tests of the offline goods flow. They cover opening a line's details from the mall
 * banner, scratching for the hidden price, pressing want-to-buy, paging the list to its end,
 * recovering from failed or empty pulls, and binding row images. All tests share the backend from
 * TestSupport. The one that swaps in a failing handler for request 1047 restores the registered
 * commerce handlers in a finally block, so later tests see the normal replies. Helpers such as
 * tapRow, tapBanner, scratch and text come from MallHomeTest and ProductDetailsTest in the same
 * package.
 */
package com.mq511.pduser.atys.commerce;

import static com.mq511.pduser.TestSupport.waitFor;
import static com.mq511.pduser.atys.commerce.ProductDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.commerce.adapter.CommerceLinesAdapter;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.view.MyListView.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pdbackend.CommerceHandlers;
import pdbackend.Fail;

@RunWith(AppTestRunner.class)
public class OfflineGoodsTest {

    @Test
    public void offlineGoodsScratchForThePriceAndWantToBuy() {
        ActivityCommerceList mall = MallHomeTest.mall(Screens.startLoggedIn("13900001031"));
        // Advances the scheduler 6000 ms so the mall's delayed work has run before the banner is
        // tapped.
        Screens.advance(6000);
        MallHomeTest.tapBanner(mall);
        ListView list = Screens.follow(ActivityCommerceLinesList.class).findViewById(R.id.lines_list);
        // The first page of the lines list holds four rows, and tapping before the adapter is set
        // would miss the row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        MallHomeTest.tapRow(list, 1);
        ActivityCommerceLinesDetails d = Screens.follow(ActivityCommerceLinesDetails.class);
        waitFor(() -> text(d, R.id.name).equals("私人定制西装"));

        // Until the card is scratched the price field is hidden, and scratching reveals the price
        // in guaguale_show instead.
        assertEquals(View.GONE, d.findViewById(R.id.price).getVisibility());
        ProductDetailsTest.scratch(d.findViewById(R.id.guaguale));
        assertEquals("￥1999.00", text(d, R.id.guaguale_show));
        assertEquals(View.VISIBLE, d.findViewById(R.id.guaguale_show).getVisibility());

        // Drops the three-character label in front of the count, so the rest parses as the current
        // number of wants.
        int before = Integer.parseInt(text(d, R.id.want_buy).substring(3));
        Screens.click(d, R.id.want_buy);
        waitFor(() -> text(d, R.id.want_buy).equals("想买：" + (before + 1)));
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        // Reopening with the same intent shows whether the increment came back from the server,
        // not only whether the label changed.
        ActivityCommerceLinesDetails again = Screens.open(ActivityCommerceLinesDetails.class, d.getIntent());
        waitFor(() -> text(again, R.id.want_buy).equals("想买:" + (before + 1)));
    }

    @Test
    public void offlineListEndsAfterTheLastPageAndOpensCommentsOfTheGoods() {
        ActivityCommerceLinesList lines = Screens.open(ActivityCommerceLinesList.class);
        ListView list = lines.findViewById(R.id.lines_list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        Screens.loadMore(list);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The toast shows the end was reached, and the row count stays at the four rows of the
        // first page.
        assertEquals(4, rows.getCount());

        MallHomeTest.tapRow(list, 2);
        ActivityCommerceLinesDetails d = Screens.follow(ActivityCommerceLinesDetails.class);
        waitFor(() -> text(d, R.id.name).equals("家庭保洁套餐"));
        Screens.click(d, R.id.evaluation);
        assertEquals(302, Screens.nextStarted().getIntExtra("ware_id", 0));
        // Opening the details with no extras makes the screen finish at once.
        assertTrue(Screens.open(ActivityCommerceLinesDetails.class).isFinishing());
    }

    @Test
    public void failedOrEmptyPullsStopTheirSpinnersAndAFailedPageIsAskedAgain() {
        ActivityCommerceLinesList lines = Screens.open(ActivityCommerceLinesList.class);
        XListView list = lines.findViewById(R.id.lines_list);
        waitFor(() -> list.getAdapter() != null);
        // Collects the page number of each 1047 request; the copy-on-write list lets the handler
        // append while the test reads it.
        List<Integer> asked = new CopyOnWriteArrayList<>();
        // One-element array, so the lambda can read a flag that the test flips later.
        boolean[] fail = {true};
        TestSupport.backend().handle(1047, r -> {
            asked.add(MallHomeTest.page(r));
            if (fail[0]) {
                throw new Fail("服务器忙");
            }
            return "{list:[]}";
        });
        try {
            Screens.pullDown(list);
            waitFor(() -> !Screens.spinning(list));
            Screens.loadMore(list);
            waitFor(() -> !Screens.spinning(list));
            fail[0] = false;
            Screens.loadMore(list);
            waitFor(() -> !Screens.spinning(list));
            // The pull asked for page 1 and failed, the load-more asked for page 2 and failed, and
            // the retry asked for page 2 again, so a failed page is not skipped.
            assertEquals(Arrays.asList(1, 2, 2), asked);
            Screens.pullDown(list);
            waitFor(() -> !Screens.spinning(list));
        } finally {
            // Re-registers the normal commerce handlers, replacing the failing one even if an
            // assertion above throws.
            CommerceHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void aRecycledOfflineRowShowsOnlyItsOwnImage() {
        Map<String, ImageLoadingListener> loads = new HashMap<>();
        // Stub loader that only records each listener by URI, so the test decides when, and in
        // what order, the loads finish.
        ImageLoader loader = new ImageLoader() {
            @Override
            public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
                loads.put(uri, listener);
            }
        };
        CommerceItem first = new CommerceItem(), second = new CommerceItem();
        first.setImg("a.jpg");
        second.setImg("b.jpg");
        CommerceLinesAdapter rows = new CommerceLinesAdapter(Screens.open(ActivityCommerceLinesList.class),
                new ArrayList<>(Arrays.asList(first, second)), loader);
        View row = rows.getView(0, null, null);
        // Recycles the first row's view for the second item, as a ListView would on scroll.
        rows.getView(1, row, null);
        // The keys assume the adapter prefixes each image name with this base URL.
        String a = "http://images.example/a.jpg", b = "http://images.example/b.jpg";
        loads.get(b).onLoadingComplete(b, null, Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565));
        // b finishes first and a finishes late; a's bitmap must not land in the row, which is now
        // bound to b.
        loads.get(a).onLoadingComplete(a, null, Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565));
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_img)).getDrawable()).getBitmap();
        // Checks the aspect ratio rather than the size, which still tells the two apart if the
        // view scales. b's 20×10 gives round(20/2) = 10, equal to its height, while a's 10×10
        // would give 5 against 10.
        assertEquals(Math.round(shown.getWidth() / 2f), shown.getHeight());
    }
}
