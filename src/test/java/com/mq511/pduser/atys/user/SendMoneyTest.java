/*
 * Covers sending a red packet from the magic-world screen. A successful send closes the form and
 * shows up as an entry in the receiver's wallet bill. Invalid input is refused field by field, in
 * a fixed order. Unregistered phones and a balance that is too low are reported by the backend,
 * and the form stays open.
 */
package com.mq511.pduser.atys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.view.MyListView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SendMoneyTest {

    @Test
    public void aRedPacketReachesTheOtherPhonesWallet() {
        // The receiver logs in once first, so its phone is registered before the sender sends to
        // it.
        TestSupport.login("13900001221");
        Screens.click(PublishAdTest.magicWorld("13900001220"), R.id.aty_magic_world_layout3);
        ActivitySendMoney send = Screens.follow(ActivitySendMoney.class);
        Screens.type(send, R.id.aty_send_money_phones, "13900001221");
        Screens.type(send, R.id.aty_send_money_money, "12.5");
        Screens.type(send, R.id.aty_send_money_name, "小王");
        Screens.type(send, R.id.aty_send_money_message, "生日快乐");
        Screens.click(send, R.id.aty_send_money_btn);
        TestSupport.waitFor(send::isFinishing);
        assertEquals("红包发送成功~", ShadowToast.getTextOfLatestToast());

        TestSupport.login("13900001221");
        XListView bills = Screens.open(ActivityWalletBill.class).findViewById(R.id.aty_wallet_bill_listview);
        TestSupport.waitFor(() -> bills.getAdapter() != null);
        // Position 1 skips the list header, so this is the newest bill row.
        String newest = Screens.visibleText(bills.getAdapter().getView(1, null, bills));
        // The receiver starts with the new-user gift of 150.00, so 150.00 + 12.50 = 162.50.
        assertTrue(newest, newest.contains("收到小王的红包 生日快乐 +12.50元，余额162.50元"));
    }

    @Test
    public void eachFieldIsCheckedThenThePhonesAndTheBalance() {
        TestSupport.login("13900001223");
        // The first login registers 13900001223. 13900001229 never logs in, so the backend names
        // it as unregistered.
        TestSupport.login("13900001222");
        ActivitySendMoney send = Screens.open(ActivitySendMoney.class);
        assertRefused(send, "请输入对方手机号");
        // A full-width comma also splits phones, and the first malformed number, 1390000, is named
        // in the message.
        Screens.type(send, R.id.aty_send_money_phones, "13900001223，1390000");
        assertRefused(send, "请填写正确手机号码：1390000");
        Screens.type(send, R.id.aty_send_money_phones, "13900001223,13900001229");
        assertRefused(send, "请输入红包金额");
        Screens.type(send, R.id.aty_send_money_money, "5");
        assertRefused(send, "请输入您的名字");
        Screens.type(send, R.id.aty_send_money_name, "小李");
        Screens.click(send, R.id.aty_send_money_btn);
        TestSupport.waitFor(() -> "该手机号还没有注册: 13900001229".equals(ShadowToast.getTextOfLatestToast()));
        Screens.type(send, R.id.aty_send_money_phones, "13900001223");
        // 150.01 is one cent above the new-user balance of 150, so the backend refuses it.
        Screens.type(send, R.id.aty_send_money_money, "150.01");
        Screens.click(send, R.id.aty_send_money_btn);
        TestSupport.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!send.isFinishing());
    }

    /**
     * The toast is checked right after the click, which requires these checks to finish with no
     * backend round trip.
     */
    private static void assertRefused(ActivitySendMoney send, String message) {
        Screens.click(send, R.id.aty_send_money_btn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
