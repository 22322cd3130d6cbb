package com.mq511.pduser.atys.commerce;

import static com.mq511.pduser.TestSupport.waitFor;
import static com.mq511.pduser.atys.commerce.ProductDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OfflineGoodsTest {

    @Test
    public void offlineGoodsScratchForThePriceAndWantToBuy() {
        ActivityCommerceList mall = MallHomeTest.mall(Screens.startLoggedIn("13900001031"));
        Screens.advance(6000);
        MallHomeTest.tapBanner(mall);
        ListView list = Screens.follow(ActivityCommerceLinesList.class).findViewById(R.id.lines_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        MallHomeTest.tapRow(list, 1);
        ActivityCommerceLinesDetails d = Screens.follow(ActivityCommerceLinesDetails.class);
        waitFor(() -> text(d, R.id.name).equals("私人定制西装"));

        assertEquals(View.GONE, d.findViewById(R.id.price).getVisibility());
        ProductDetailsTest.scratch(d.findViewById(R.id.guaguale));
        assertEquals("￥1999.00", text(d, R.id.guaguale_show));
        assertEquals(View.VISIBLE, d.findViewById(R.id.guaguale_show).getVisibility());

        int before = Integer.parseInt(text(d, R.id.want_buy).substring(3));
        Screens.click(d, R.id.want_buy);
        waitFor(() -> text(d, R.id.want_buy).equals("想买：" + (before + 1)));
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        ActivityCommerceLinesDetails again = Screens.open(ActivityCommerceLinesDetails.class, d.getIntent());
        waitFor(() -> text(again, R.id.want_buy).equals("想买:" + (before + 1)));
    }

    @Test
    public void offlineListEndsAfterTheLastPageAndOpensCommentsOfTheGoods() {
        ActivityCommerceLinesList lines = Screens.open(ActivityCommerceLinesList.class);
        ListView list = lines.findViewById(R.id.lines_list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        rows.getView(rows.getCount() - 1, null, list).performClick();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows.getCount());

        MallHomeTest.tapRow(list, 2);
        ActivityCommerceLinesDetails d = Screens.follow(ActivityCommerceLinesDetails.class);
        waitFor(() -> text(d, R.id.name).equals("家庭保洁套餐"));
        Screens.click(d, R.id.evaluation);
        assertEquals(302, Screens.nextStarted().getIntExtra("ware_id", 0));
        assertTrue(Screens.open(ActivityCommerceLinesDetails.class).isFinishing());
    }
}
