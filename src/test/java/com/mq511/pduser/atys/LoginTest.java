/*
 * Tests login on ActivityLogin. One test goes from a fresh launch through the guide to a code
 * request and a login. The other opens the screen directly and checks the entry errors in turn.
 * Toasts and the code button's label are read through Robolectric shadows, and the clock is
 * advanced by hand to run the 60 s countdown. The SMS code is read from the backend.
 */
package com.mq511.pduser.atys;

import static com.mq511.pduser.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Login with the SMS code, and the checks before and behind it. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void newUserGetsACodeWaits60sAndLogsIn() {
        Screens.launch("860000000013101");
        ActivityGuide guide = Screens.follow(ActivityGuide.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        Screens.click(guide, R.id.start_btn);
        ActivityLogin login = Screens.follow(ActivityLogin.class);

        Screens.type(login, R.id.aty_login_phone, "13900001311");
        Screens.click(login, R.id.aty_login_get_code);
        // The toast appears only after the backend has answered the code request, so the test
        // waits for it.
        TestSupport.waitFor(() -> "验证码获取成功，请等待~".equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = login.findViewById(R.id.aty_login_get_code);
        // The code button stays disabled while the countdown runs.
        assertFalse(getCode.isEnabled());
        Screens.advance(1000);
        // One second in, the label shows the countdown with 60 s.
        assertEquals("获取\n验证码\n(60s)", getCode.getText().toString());
        // 62 more seconds run the countdown past its end, which re-enables the button and restores
        // the plain label.
        Screens.advance(62000);
        assertTrue(getCode.isEnabled());
        assertEquals("获取\n验证码", getCode.getText().toString());

        Screens.type(login, R.id.aty_login_invite_code, "PD2015");
        Screens.type(login, R.id.aty_login_code, backend().smsCode("13900001311"));
        Screens.click(login, R.id.aty_login_btn);
        Screens.follow(ActivityMain.class);
        assertTrue(login.isFinishing());
        assertEquals("13900001311", MyApplication.getInstance().getPhone());
        // The stored user id must match the one the backend holds for this phone.
        assertEquals(backend().state().knownUser("13900001311"), MyApplication.getInstance().getUserId());
        assertTrue(MyApplication.getInstance().getUserId() > 0);
    }

    @Test
    public void eachBadEntryGetsItsOwnMessageAndNoLogin() {
        ActivityLogin login = Screens.open(ActivityLogin.class);
        // Ten digits is one short, so the phone check fails before any request is sent.
        Screens.type(login, R.id.aty_login_phone, "1390000131");
        Screens.click(login, R.id.aty_login_get_code);
        assertEquals("请输入正确的手机号码~", ShadowToast.getTextOfLatestToast());

        Screens.type(login, R.id.aty_login_code, "123456");
        Screens.click(login, R.id.aty_login_btn);
        // The login button checks the invite code before the phone: the phone is still ten digits,
        // yet the message asks for the invite code.
        assertEquals("请输入邀请码~", ShadowToast.getTextOfLatestToast());

        Screens.type(login, R.id.aty_login_invite_code, "PD2015");
        Screens.click(login, R.id.aty_login_btn);
        // With the invite code filled in, the short phone is reported next.
        assertEquals("请输入正确的手机号码~", ShadowToast.getTextOfLatestToast());

        Screens.type(login, R.id.aty_login_phone, "13900001312");
        Screens.click(login, R.id.aty_login_btn);
        // Only once every entry passes does a request go out, and the backend rejects the code
        // 123456.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        Screens.advance(100);
        // Four toasts in all, one for each bad entry, so no other toast appeared.
        assertEquals(4, ShadowToast.shownToastCount());
        assertNull(Screens.nextStarted());
        // No user id was stored after the failed login.
        assertEquals(0, MyApplication.getInstance().getUserId());
    }
}
