/*
 * Checks where launch ends. A new install with nobody logged in shows the splash page inside
 * MainActivity, then moves on to LoginActivity with the visitor entry shown. A logged-in member
 * ends up on IndexActivity.
 */
package com.valnefen.depression;

import com.valnefen.depression.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNobodyLoggedInTheSplashEndsOnTheLoginScreen() throws Exception {
        TestServer.start();
        Host host = Host.newInstall().launch("MainActivity").settle(1);
        assertTrue(host.screen(), host.screen().startsWith("MainActivity / StartPageFgm"));
        // After the first second the splash is still showing, and four more seconds let it move
        // on.
        host.settle(4);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("[tv_visitant]"));
    }

    @Test
    public void aMemberLandsOnTheIndex() throws Exception {
        Host host = Host.loginMember("qq-start-1", "小林");
        System.out.println(host.screen());
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
    }
}
