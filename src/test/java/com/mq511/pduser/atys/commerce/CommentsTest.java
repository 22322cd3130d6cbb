/*
 * Tests the comments screen, ActivityCommerceEvaluation. It loads comments reached from a product,
 * and a posted comment then heads the list. An empty comment is refused, and load-more stops after
 * the last page. An unknown ware id shows the failure view. A failed refresh or load-more stops
 * the spinner, and the same page is asked for again. The test that replaces the backend's 1050
 * handler restores the commerce handlers in finally. firstComment() and comments() read the first
 * comment row and open the screen for a ware id.
 */
package com.mq511.pduser.atys.commerce;

import static com.mq511.pduser.TestSupport.waitFor;
import static com.mq511.pduser.atys.commerce.ProductDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.view.MyListView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pdbackend.CommerceHandlers;
import pdbackend.Fail;

@RunWith(AppTestRunner.class)
public class CommentsTest {

    /** The first comment row: "name: comment". */
    static String firstComment(ListView list) {
        ListAdapter a = list.getAdapter();
        // The adapter has the pull header at position 0 and the load-more footer last, so fewer
        // than three rows means no comment yet. The empty string lets waitFor keep polling.
        if (a == null || a.getCount() < 3) {
            return "";
        }
        // The row is built fresh from the adapter rather than read from laid-out children, so it
        // can be read whatever is on screen.
        View row = a.getView(1, null, list);
        return ((TextView) row.findViewById(R.id.item_name)).getText() + ": " + ((TextView) row.findViewById(R.id.comment)).getText();
    }

    static ActivityCommerceEvaluation comments(int wareId) {
        return Screens.open(ActivityCommerceEvaluation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCommerceEvaluation.class).putExtra("ware_id", wareId));
    }

    @Test
    public void readTheCommentsAndPostOne() {
        ActivityMain main = Screens.startLoggedIn("13900001021");
        ActivityCommerceCaleDetails d = ProductDetailsTest.fromTheMall(main, 3);
        assertEquals("纯棉T恤", text(d, R.id.name));
        Screens.click(d, R.id.evaluation);
        ActivityCommerceEvaluation eval = Screens.follow(ActivityCommerceEvaluation.class);
        ListView list = eval.findViewById(R.id.Evaluation_list);
        waitFor(() -> firstComment(list).equals("阿强: 面料舒服，尺码标准"));

        Screens.type(eval, R.id.aty_comment_input, "颜色很正");
        Screens.click(eval, R.id.aty_comment_submit);
        // The new comment comes first, named 用户 followed by the last four digits of the login
        // phone.
        waitFor(() -> firstComment(list).equals("用户1021: 颜色很正"));
        assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
        // A successful post also clears the input.
        assertEquals("", text(eval, R.id.aty_comment_input));
    }

    @Test
    public void failedFirstLoadShowsTheReason() {
        ActivityCommerceEvaluation eval = comments(9999);
        View failed = eval.findViewById(R.id.view_load_fail);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // For ware 9999 the backend's reason is shown in the failure view's text.
        assertEquals("商品不存在", text(eval, R.id.txt_neterr));
        // Started without a ware_id extra, the screen finishes at once.
        assertTrue(Screens.open(ActivityCommerceEvaluation.class).isFinishing());
    }

    @Test
    public void emptyCommentIsRefusedAndLoadMoreEndsAfterTheLastPage() {
        TestSupport.login("13900001022");
        ActivityCommerceEvaluation eval = comments(101);
        ListView list = eval.findViewById(R.id.Evaluation_list);
        waitFor(() -> firstComment(list).length() > 0);
        Screens.click(eval, R.id.aty_comment_submit);
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        int rows = list.getAdapter().getCount();
        // The last adapter position is the load-more footer. Clicking it asks for the next page,
        // and the backend has none.
        list.getAdapter().getView(rows - 1, null, list).performClick();
        waitFor(() -> "暂无评论了！".equals(ShadowToast.getTextOfLatestToast()));
        // The row count is unchanged after the empty page.
        assertEquals(rows, list.getAdapter().getCount());

        Screens.type(eval, R.id.aty_comment_input, "包装精美");
        Screens.click(eval, R.id.aty_comment_submit);
        waitFor(() -> firstComment(list).equals("用户1022: 包装精美"));
    }

    @Test
    public void aFailedRefreshOrLoadMoreStopsItsSpinnerAndTheFailedPageIsAskedAgain() {
        TestSupport.login("13900001024");
        ActivityCommerceEvaluation eval = comments(101);
        XListView list = eval.findViewById(R.id.Evaluation_list);
        waitFor(() -> firstComment(list).length() > 0);
        List<Integer> asked = new ArrayList<>();
        // Every 1050 request now records the page it asked for and then fails.
        TestSupport.backend().handle(1050, r -> {
            asked.add(TestSupport.data(r).optInt("page"));
            throw new Fail("服务器忙");
        });
        try {
            Screens.pullDown(list);
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertFalse(Screens.spinning(list));
            Screens.loadMore(list);
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertFalse(Screens.spinning(list));
            Screens.loadMore(list);
            waitFor(() -> ShadowToast.shownToastCount() == 3);
            // The requests were a refresh, then two load-mores. The third request (index 2) asks
            // for page 2 again, so a failed load-more does not move the page on.
            assertEquals(2, (int) asked.get(2));
        } finally {
            // Puts the backend's usual commerce handlers back for the other tests.
            CommerceHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void theFirstCommentOnGoodsWithoutCommentsShows() {
        TestSupport.login("13900001023");
        ActivityCommerceEvaluation eval = comments(302);
        View failed = eval.findViewById(R.id.view_load_fail);
        // Ware 302 has no comments, so the first load ends on the failure view. Posting a comment
        // must then show the list and hide that view.
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        Screens.type(eval, R.id.aty_comment_input, "很专业");
        Screens.click(eval, R.id.aty_comment_submit);
        ListView list = eval.findViewById(R.id.Evaluation_list);
        waitFor(() -> firstComment(list).equals("用户1023: 很专业"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
    }
}
