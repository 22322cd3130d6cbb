/*
 * Checks logout from the user centre: a logged-in ActivityMain opens ActivityUser through its user
 * image, and the pd_edit control there must lead to ActivityLogin with both earlier screens
 * finishing.
 */
package com.mq511.pduser.atys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.atys.user.ActivityUser;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Logging out from the user centre closes every screen and opens login. */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFinishesEveryScreenAndOpensLogin() {
        ActivityMain main = Screens.startLoggedIn("13900001371");
        Screens.click(main, R.id.aty_main_user_img);
        ActivityUser user = Screens.follow(ActivityUser.class);

        Screens.click(user, R.id.pd_edit);
        Screens.follow(ActivityLogin.class);
        assertTrue(user.isFinishing());
        assertTrue(main.isFinishing());
        // Logout must also reset the stored user id to 0, so the app no longer counts as logged
        // in.
        assertEquals(0, MyApplication.getInstance().getUserId());
    }
}
