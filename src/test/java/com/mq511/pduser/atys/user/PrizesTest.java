/*
 * Exercises the prize list in ActivityUseArInfo, claiming and reporting a prize in
 * LotteryDetailsAct, and deleting a prize. catchButterfly creates a prize by opening ActivityDelgo
 * directly, so a list that was loaded before the catch has to be refreshed before the prize
 * appears. claim fills all three claim fields and taps the claim button. assertToast taps a button
 * and compares the latest toast. Every step that waits on the backend polls with
 * TestSupport.waitFor.
 */
package com.mq511.pduser.atys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.delgo.ActivityDelgo;
import com.mq511.pduser.atys.shop.ActivityPhotos;
import com.mq511.pduser.view.MyListView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PrizesTest {

    /** Catches a butterfly of the type as the AR scene hands it on (ActivityDelgo, 1075); the text it shows. */
    static String catchButterfly(int type) {
        // The catch_type extra selects the kind of catch; the screen submits it on its own once
        // created.
        TextView result = Screens.open(ActivityDelgo.class, new Intent().putExtra("catch_type", type)).findViewById(R.id.aty_delgo_result);
        // Waits until the placeholder submitting text is replaced, then returns whatever the
        // screen shows, whether success or failure.
        TestSupport.waitFor(() -> !result.getText().toString().equals("正在提交..."));
        return result.getText().toString();
    }

    @Test
    public void aPrizeIsClaimedShownAndDeleted() {
        ActivityMagicWorld world = PublishAdTest.magicWorld("13900001210");
        Screens.click(world, R.id.aty_magic_world_layout2);
        ActivityUseArInfo prizes = Screens.follow(ActivityUseArInfo.class);
        // A first load with no prizes must end in the no-more-data toast and must not bring up the
        // failure view.
        TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, prizes.findViewById(R.id.view_load_fail).getVisibility());
        // The prize is caught after the list has loaded, so it appears only after the pull-down
        // below.
        String prize = catchButterfly(2);
        XListView rows = prizes.findViewById(R.id.aty_use_ar_info_listview);
        Screens.pullDown(rows);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertFalse(Screens.spinning(rows));
        // Position 1 is the first prize because position 0 is the list's header.
        View row = rows.getAdapter().getView(1, null, rows);
        // The row begins with the same text the catch screen showed. An unclaimed prize has an
        // empty redemption-code line, which is why the code label is followed directly by a
        // newline.
        assertTrue(Screens.visibleText(row).startsWith(prize + "\n"));
        assertTrue(Screens.visibleText(row).contains("\n兑奖码：\n"));

        row.findViewById(R.id.aty_use_ar_info_item_img).performClick();
        // advance(0) runs the posted start of ActivityPhotos so that follow can find it; the photo
        // list must be the prize's file name.
        Screens.advance(0);
        assertEquals("prize_tshirt.jpg", Screens.follow(ActivityPhotos.class).getIntent().getStringExtra("PicList"));

        rows.performItemClick(row, 1, 0);
        LotteryDetailsAct detail = Screens.follow(LotteryDetailsAct.class);
        claim(detail);
        TestSupport.waitFor(detail::isFinishing);
        // The toast is the success prefix followed by the code; stripping the prefix leaves just
        // the code, which must be six digits.
        String code = ShadowToast.getTextOfLatestToast().replace("领取成功，兑奖码：", "");
        assertTrue(code, code.matches("\\d{6}"));
        // onRefresh is called directly, without a gesture, and the same row must now show the
        // claimed code.
        prizes.onRefresh();
        TestSupport.waitFor(() -> Screens.visibleText(rows.getAdapter().getView(1, null, rows)).contains("兑奖码：" + code));

        // The long-click listener is invoked directly. The confirm dialog's context wraps the
        // prizes activity, so its base context must be that activity.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 1, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(prizes, ((ContextWrapper) confirm.getContext()).getBaseContext());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("删除成功!"));
        // The wrapped adapter is checked because the outer HeaderViewListAdapter still counts its
        // header and footer rows when no prizes are left.
        TestSupport.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 0);
        // A pull-down on the now-empty list must still stop the spinner.
        Screens.pullDown(rows);
        TestSupport.waitFor(() -> !Screens.spinning(rows));
    }

    @Test
    public void aFailedPrizesLoadShowsItsMessageAndStopsTheSpinner() {
        // no one logged in: the backend refuses
        ActivityUseArInfo prizes = Screens.open(ActivityUseArInfo.class);
        TestSupport.waitFor(() -> prizes.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        assertEquals("请先登录", ((TextView) prizes.findViewById(R.id.txt_neterr)).getText().toString());
        // After a failure the loading view must be hidden, so only the failure view shows.
        assertEquals(View.GONE, prizes.findViewById(R.id.view_loading).getVisibility());
        XListView rows = prizes.findViewById(R.id.aty_use_ar_info_listview);
        Screens.pullDown(rows);
        TestSupport.waitFor(() -> !Screens.spinning(rows));
    }

    @Test
    public void aClaimNeedsItsFieldsAndIsMadeOnceAndAReportNeedsAReason() {
        // Only the login and navigation done by magicWorld are needed here; the returned screen is
        // unused.
        PublishAdTest.magicWorld("13900001211");
        catchButterfly(1);
        ActivityUseArInfo prizes = Screens.open(ActivityUseArInfo.class);
        XListView rows = prizes.findViewById(R.id.aty_use_ar_info_listview);
        // The prize was caught before the list opened, so the first load already holds it at
        // position 1.
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(1, null, rows);
        rows.performItemClick(row, 1, 0);
        LotteryDetailsAct detail = Screens.follow(LotteryDetailsAct.class);

        // The claim checks run in a fixed order: contact, then phone format (a 7-digit number is
        // refused), then address. Each field must be filled before the next message can appear.
        assertToast(detail, R.id.aty_lottery_details_get_btn, "请输入联系人");
        Screens.type(detail, R.id.aty_lottery_details_contact, "张三");
        Screens.type(detail, R.id.aty_lottery_details_phone, "1390000");
        assertToast(detail, R.id.aty_lottery_details_get_btn, "请填写正确手机号码");
        Screens.type(detail, R.id.aty_lottery_details_phone, "13900001211");
        assertToast(detail, R.id.aty_lottery_details_get_btn, "请输入收货地址");
        // Reporting checks only its own reason field, even though the claim fields are partly
        // filled.
        assertToast(detail, R.id.aty_lottery_details_report_btn, "请输入问题描述");
        Screens.type(detail, R.id.aty_lottery_details_reason, "商家说券已过期");
        Screens.click(detail, R.id.aty_lottery_details_report_btn);
        TestSupport.waitFor(() -> "问题已提交，我们会尽快处理~".equals(ShadowToast.getTextOfLatestToast()));

        claim(detail);
        TestSupport.waitFor(detail::isFinishing);
        // The same row is opened again after the first claim succeeded; the backend must refuse a
        // second claim of that prize.
        rows.performItemClick(row, 1, 0);
        LotteryDetailsAct again = Screens.follow(LotteryDetailsAct.class);
        claim(again);
        TestSupport.waitFor(() -> "奖品已领取".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills all three fields with valid values so that the claim reaches the backend.
     */
    private static void claim(LotteryDetailsAct detail) {
        Screens.type(detail, R.id.aty_lottery_details_contact, "张三");
        Screens.type(detail, R.id.aty_lottery_details_phone, "13900001210");
        Screens.type(detail, R.id.aty_lottery_details_address, "贵阳市云岩区中华中路1号");
        Screens.click(detail, R.id.aty_lottery_details_get_btn);
    }

    /**
     * The click path must show its toast synchronously, since the latest toast is read without
     * waiting.
     */
    private static void assertToast(LotteryDetailsAct detail, int button, String message) {
        Screens.click(detail, button);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
