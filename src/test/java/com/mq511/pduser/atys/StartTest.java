package com.mq511.pduser.atys;

import static org.junit.Assert.assertTrue;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchRegistersAndOpensTheGuide() {
        ActivityInit init = Screens.launch("860000000000001");
        Screens.follow(ActivityGuide.class);
        assertTrue(MyApplication.getInstance().getTokenId() > 0);
        assertTrue(init.isFinishing());
    }
}
