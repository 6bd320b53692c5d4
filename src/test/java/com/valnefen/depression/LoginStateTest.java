/*
 * Robolectric tests of the login state kept by YApp, UserEntity and SecurePreferences. Each test
 * starts with no login user and an empty stored id, and it saves a user through JsonCache when it
 * needs one. It then calls YApp.restoreLogin or logout and checks the login user, the encrypted
 * stored id, the IM login and the next activity started.
 */
package com.valnefen.depression;

import android.content.Intent;

import com.tencent.imsdk.TIMManager;
import com.valnefen.depression.activity.LoginActivity;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;

import data.JsonCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login state under YApp: restoring a stored user, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    /**
     * The login id is set through a static method and the stored id is a preference, so both are
     * cleared before each test so that an earlier login cannot carry over.
     */
    @Before
    public void noLogin() {
        UserEntity.setLoginUserID("");
        SecurePreferences.instance.putEncrypted("loginid", "");
    }

    /**
     * Saves a user with "pk" set to "consumerid" and a nested private user with "pk" set to
     * "private_userid". For id "u1" the IM identifier is "timu1" and the private id "pu1".
     * saveObject must succeed, or no restore could find the user.
     */
    private static void storeUser(String id) throws Exception {
        JSONObject user = new JSONObject().put("pk", "consumerid").put("consumerid", id).put("name", "Ann")
                .put("token", "").put("tim_identifier", "tim" + id)
                .put("private_user", new JSONObject().put("pk", "private_userid").put("private_userid", "p" + id)
                        .put("nickname", "Moon").put("image", "/a.png"));
        assertTrue(JsonCache.instance.saveObject(user));
    }

    @Test
    public void restoreLoginSetsTheStoredUserAsTheLoginUser() throws Exception {
        storeUser("u1");
        assertTrue(YApp.restoreLogin("u1"));
        assertTrue(YApp.isLoggedIn());
        assertEquals("u1", UserEntity.getLoginUserID());
        UserEntity user = UserEntity.getLoginUserEntity();
        assertEquals("u1", user.getConsumerId());
        assertEquals("Ann", user.getName());
        assertEquals("Moon", user.getAnonymousNick());
        assertEquals("/a.png", user.getAnonymousImage());
        // the id is kept for the next start, encrypted
        assertEquals("u1", SecurePreferences.instance.getDecrypted("loginid"));
        // The raw preference holds the encrypted text, so it must differ from the plain id.
        String stored = PreferenceUtils.getString2("loginid");
        assertNotEquals("u1", stored);
        // each write has its own IV, so the same id is stored as another text
        SecurePreferences.instance.putEncrypted("loginid", "u1");
        assertNotEquals(stored, PreferenceUtils.getString2("loginid"));
        assertEquals("u1", SecurePreferences.instance.getDecrypted("loginid"));
        // and the chats can start: the user is logged in to the IM too
        assertEquals("timu1", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void restoreWithoutAnIdUsesTheOneStoredAtTheLastLogin() throws Exception {
        storeUser("u2");
        // The id is stored the way a login stores it, so that restoreLogin(null) has an id to fall
        // back to.
        SecurePreferences.instance.putEncrypted("loginid", "u2");
        assertTrue(YApp.restoreLogin(null));
        assertEquals("u2", UserEntity.getLoginUserID());
    }

    @Test
    public void restoreWithNoStoredIdLeavesNobodyLoggedIn() {
        // With an empty stored id, the restore fails and the login user is left with length zero.
        assertFalse(YApp.restoreLogin(null));
        assertFalse(YApp.isLoggedIn());
        assertEquals(0, UserEntity.getLoginUser().length());
    }

    @Test
    public void restoreOfAnIdWithNoStoredUserFails() {
        // An id given directly still fails when JsonCache holds no user for it.
        assertFalse(YApp.restoreLogin("nobody"));
        assertFalse(YApp.isLoggedIn());
    }

    @Test
    public void logoutForgetsTheUserAndOpensTheLogin() throws Exception {
        storeUser("u3");
        assertTrue(YApp.restoreLogin("u3"));
        ((YApp) RuntimeEnvironment.getApplication()).logout();
        // Logout clears both the login user and the stored id.
        assertFalse(YApp.isLoggedIn());
        assertEquals("", SecurePreferences.instance.getDecrypted("loginid"));
        // the stored user is gone, so the next start does not restore it
        assertFalse(YApp.restoreLogin("u3"));
        // Robolectric records the started LoginActivity intent instead of launching it, so the
        // test reads it from the shadow application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
