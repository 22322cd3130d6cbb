/*
 * Checks the saved-ads list. One phone publishes an ad, and a second user first opens an empty
 * saved list. That empty load must toast that there is no data without printing a
 * NullPointerException. After an ad is caught it must appear in the list. A long press followed by
 * confirmation deletes it until no ad rows remain.
 */
package com.mq511.pduser.atys.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.net.NetSubmit_1070;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(AppTestRunner.class)
public class SavedAdsTest {

    @Test
    public void aCaughtAdIsSavedAndALongPressDeletesIt() {
        TestSupport.login("13900001231");
        // A one-element array lets the anonymous callback set a flag that the polling lambda
        // reads, since captured locals must be effectively final.
        boolean[] published = new boolean[1];
        new NetSubmit_1070("shop_ad.jpg", "火锅店开业大酬宾", 1, 0, new NetSubmit_1070.Callback() {
            public void onSuccess(String data) { published[0] = true; }
            public void onFail(int code, String msg) { }
        });
        TestSupport.waitFor(() -> published[0]);
        ActivityMagicWorld world = PublishAdTest.magicWorld("13900001230");
        // Standard error is captured while the empty list loads, so an exception that is only
        // logged still fails the test. The finally block restores the stream even if the wait
        // times out.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            Screens.click(world, R.id.aty_magic_world_layout4);
            Screens.follow(ActivitySCAdList.class);
            TestSupport.waitFor(() -> ShadowToast.showedToast("没有数据了"));
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("NullPointerException"));
        // The returned text is what the saved list's row must contain.
        String ad = PrizesTest.catchButterfly(9);

        Screens.click(world, R.id.aty_magic_world_layout4);
        ListView rows = ((PullToRefreshListView) Screens.follow(ActivitySCAdList.class).findViewById(R.id.aty_sc_ad_listview)).getRefreshableView();
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        // Position 1 skips the header row that the pull-to-refresh list places at position 0.
        View row = rows.getAdapter().getView(1, null, rows);
        assertTrue(Screens.visibleText(row).contains(ad));

        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 1, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("删除成功"));
        // The wrapped adapter's count leaves out header and footer views, so zero means no ad rows
        // remain.
        TestSupport.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 0);
    }
}
