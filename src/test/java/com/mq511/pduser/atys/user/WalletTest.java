/*
 * Covers the wallet. It checks the balance shown on the extra-income screen, a withdrawal that
 * lowers it and is stored in the backend's withdrawals table, and the refusal below 100. It also
 * covers field-by-field validation and the bill list's paging, error and refresh behaviour. Some
 * tests swap a backend handler to force an error or an empty reply, then re-register the user
 * handlers in a finally block so the normal handler comes back even when a check fails.
 */
package com.mq511.pduser.atys.user;

import static com.mq511.pduser.atys.user.ProfileTest.post;
import static com.mq511.pduser.atys.user.ProfileTest.rows;
import static com.mq511.pduser.atys.user.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.view.MyListView.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import pdbackend.Fail;
import pdbackend.UserHandlers;

/** The wallet: balance, withdrawal and bill. */
@RunWith(AppTestRunner.class)
public class WalletTest {

    /**
     * An unterminated JSON prefix: callers append the amount and the closing "'}".
     */
    private static final String CARD = "{bank:'工商银行',card_name:'张三',card_no:'6222020000001234',money:'";

    @Test
    public void aWithdrawalIsRecordedAndBilled() {
        Screens.click(ProfileTest.openUser("13900001111"), R.id.aty_user_menu2);
        ActivityExtraIncome income = Screens.follow(ActivityExtraIncome.class);
        // A new user starts with the 150.0 gift.
        TestSupport.waitFor(() -> text(income, R.id.aty_extra_income_money).equals("150.0"));
        Screens.click(income, R.id.aty_extra_income_opt1);
        ActivityWithdrawalsApply apply = Screens.follow(ActivityWithdrawalsApply.class);
        Screens.type(apply, R.id.aty_withdrawals_apply_back_name, "工商银行");
        Screens.type(apply, R.id.aty_withdrawals_apply_card_no, "6222020000005678");
        Screens.type(apply, R.id.aty_withdrawals_apply_card_name, "赵六");
        Screens.type(apply, R.id.aty_withdrawals_apply_money, "30");
        Screens.click(apply, R.id.aty_withdrawals_apply_btn);
        TestSupport.waitFor(() -> "申请提交成功~".equals(ShadowToast.getTextOfLatestToast()));
        String stored = TestSupport.backend().state().table("withdrawals").toString();
        assertTrue(stored, stored.contains("\"card_name\":\"赵六\",\"card_no\":\"6222020000005678\""));

        ActivityExtraIncome after = Screens.open(ActivityExtraIncome.class);
        // 150 − 30 leaves 120.0.
        TestSupport.waitFor(() -> text(after, R.id.aty_extra_income_money).equals("120.0"));
        Screens.click(after, R.id.aty_extra_income_opt2);
        ActivityWalletBill bill = Screens.follow(ActivityWalletBill.class);
        // Two rows, the gift and the withdrawal, with the newest first.
        TestSupport.waitFor(() -> rows(bill, R.id.aty_wallet_bill_listview).size() == 2);
        assertTrue(rows(bill, R.id.aty_wallet_bill_listview).get(0).endsWith("提现到工商银行(尾号5678) -30.00元，余额120.00元"));
    }

    @Test
    public void underOneHundredNoWithdrawal() throws Exception {
        TestSupport.login("13900001112");
        // A withdrawal of 60 seeded directly leaves 90, below the 100 threshold the button checks.
        post(1064, CARD + "60'}");
        ActivityExtraIncome income = Screens.open(ActivityExtraIncome.class);
        TestSupport.waitFor(() -> text(income, R.id.aty_extra_income_money).equals("90.0"));
        Screens.click(income, R.id.aty_extra_income_opt1);
        assertEquals("当前余额不足100元", ShadowToast.getTextOfLatestToast());
        // Refusing must start no other screen.
        assertNull(Screens.nextStarted());
    }

    @Test
    public void eachEmptyFieldAndABadAmountGetItsMessage() {
        TestSupport.login("13900001113");
        ActivityWithdrawalsApply apply = Screens.open(ActivityWithdrawalsApply.class);
        int[] fields = {R.id.aty_withdrawals_apply_back_name, R.id.aty_withdrawals_apply_card_no,
            R.id.aty_withdrawals_apply_card_name, R.id.aty_withdrawals_apply_money};
        String[] messages = {"请输入银行名称", "请输入储蓄卡卡号", "请输入持卡人姓名", "请输入提现金额"};
        for (int i = 0; i < fields.length; i++) {
            Screens.click(apply, R.id.aty_withdrawals_apply_btn);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // The padded " 1 " counts as filled, so the loop advances to the next field. The last
            // field gets "十元", which is not a number and triggers the bad-amount message.
            Screens.type(apply, fields[i], i == 3 ? "十元" : " 1 ");
        }
        Screens.click(apply, R.id.aty_withdrawals_apply_btn);
        TestSupport.waitFor(() -> "请输入正确的金额".equals(ShadowToast.getTextOfLatestToast()));
        Screens.type(apply, R.id.aty_withdrawals_apply_money, "150.01");
        Screens.click(apply, R.id.aty_withdrawals_apply_btn);
        TestSupport.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBillLoadsMoreUntilTheEnd() throws Exception {
        TestSupport.login("13900001114");
        // Thirty entries of 1 plus the gift make 31 bill rows, and the first page shows 30.
        for (int i = 1; i <= 30; i++) {
            post(1064, CARD + "1'}");
        }
        ActivityWalletBill bill = Screens.open(ActivityWalletBill.class);
        XListView list = bill.findViewById(R.id.aty_wallet_bill_listview);
        TestSupport.waitFor(() -> rows(bill, R.id.aty_wallet_bill_listview).size() == 30);
        // Every request to 1063 now fails with "服务器忙", so loading more must show that message and
        // stop the spinner.
        TestSupport.backend().handle(1063, r -> { throw new Fail("服务器忙"); });
        try {
            Screens.loadMore(list);
            TestSupport.waitFor(() -> text(bill, R.id.txt_neterr).equals("服务器忙"));
            assertFalse(Screens.spinning(list));
        } finally {
            UserHandlers.register(TestSupport.backend());
        }
        Screens.loadMore(list);
        TestSupport.waitFor(() -> rows(bill, R.id.aty_wallet_bill_listview).size() == 31);
        // The oldest entry, the gift, is the 31st row and is loaded by the second page.
        assertTrue(rows(bill, R.id.aty_wallet_bill_listview).get(30).endsWith("新用户赠送 +150.00元，余额150.00元"));
        Screens.loadMore(list);
        // A third page brings nothing back, so a toast appears and the row count stays at 31.
        TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(31, rows(bill, R.id.aty_wallet_bill_listview).size());

        // An empty reply to the pull-down refresh must still stop the spinner.
        TestSupport.backend().handle(1063, r -> new JSONObject().put("list", new JSONArray()));
        try {
            Screens.pullDown(list);
            TestSupport.waitFor(() -> !Screens.spinning(list));
        } finally {
            UserHandlers.register(TestSupport.backend());
        }
    }

    @Test
    public void aFailedBillLoadShowsItsMessage() {
        // no one logged in: the backend refuses
        ActivityWalletBill bill = Screens.open(ActivityWalletBill.class);
        TestSupport.waitFor(() -> bill.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        assertEquals("请先登录", text(bill, R.id.txt_neterr));
    }

}
