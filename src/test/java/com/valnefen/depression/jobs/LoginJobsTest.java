/*
 * Covers the app from process start to the index: the splash page and a stored login, the
 * agreement check, visitor, token and third-party sign-ins, the membership (guide) screen with
 * invite codes and buying, shared links, logging out, and a session the server ends. The @Before
 * method and restart both clear the static login id and request key as a new process would. Only
 * restart keeps stored preferences, so a restart sees just what the app persisted. signIn sets
 * sharesdk system properties for the platform user id and name before pressing a sign-in button.
 * Toasts are read from the text views inside their own layouts.
 */
package com.valnefen.depression.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import app.request.BatchRequest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belmero.baselibrary.entity.ConfigEntity;
import com.valnefen.depression.Host;
import com.valnefen.depression.R;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;
import com.valnefen.depression.fragment.my.MineUserDetailFgm;
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.request.SimpleCallback;
import bind.maker.ExecuteMaker;
import cn.sharesdk.framework.ShareSDK;

import java.lang.reflect.Field;
import java.util.Map;
import net.NetResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, logging in, the membership screen, a shared link, logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void nobodyLoggedIn() throws Exception {
        // the login id is a static of the app's process; each test starts as a fresh process would
        UserEntity.setLoginUserID("");
        // The encrypted stored copy is cleared as well, so no test begins logged in from an
        // earlier test's storage.
        SecurePreferences.instance.putEncrypted("loginid", "");
        // The request key is cleared alongside the login id; restart clears the same two statics.
        BatchRequest.setKey("");
        // and no sign-in platform remembers an account of an earlier test
        Field platforms = ShareSDK.class.getDeclaredField("platforms");
        platforms.setAccessible(true);
        ((Map<?, ?>) platforms.get(null)).clear();
    }

    /** the text of the last toast (the app's toasts are views of their own) */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives "" when no toast was shown or it has no view, so assertions compare text instead
        // of failing on null.
        if (t == null || t.getView() == null) return "";
        StringBuilder out = new StringBuilder();
        collect(t.getView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Walks depth-first and appends each TextView's text in child order with no separator, so
        // two text views come out run together.
        if (v instanceof TextView) out.append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** a new start of the app's process: only what it stored is left */
    private static Host restart() throws Exception {
        UserEntity.setLoginUserID("");
        BatchRequest.setKey("");
        // Unlike nobodyLoggedIn, this leaves loginid in SecurePreferences, which the stored-login
        // test relies on.
        return new Host().launch("MainActivity");
    }

    private static Host loginScreen() throws Exception {
        TestServer.start();
        // Starts the test server first; settle(4) lets the start page pass on to the login screen.
        return new Host().launch("MainActivity").settle(4);
    }

    private static Host signIn(String button, String id) throws Exception {
        System.setProperty("sharesdk.user.id", id);
        System.setProperty("sharesdk.user.name", "阿" + id);
        // The agreement box is ticked before the platform button, since without it no login
        // starts.
        return loginScreen().click("lyo_login_agreement").click(button).settle(2);
    }

    private static String top(Host host) {
        // The first line of the screen dump, the "Activity / Fragment" heading.
        return host.screen().split("\n")[0];
    }

    @Test
    public void aStoredMemberLoginRestoresAtTheNextStart() throws Exception {
        Host.loginMember("qq-auto-1", "小周");
        Host again = restart().settle(1);
        // Right after restart the start page shows and config entry c10003 is already loaded; only
        // after more settling does the stored login reach the index.
        assertTrue(again.screen(), top(again).startsWith("MainActivity / StartPageFgm"));
        assertFalse(ConfigEntity.configEntity.c10003.isEmpty());
        again.settle(4);
        assertEquals(again.screen(), "IndexActivity", again.top().getClass().getSimpleName());
    }

    @Test
    public void withoutTheAgreementNoLoginStarts() throws Exception {
        Host host = loginScreen().click("iv_login_qq").settle(2);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
        assertEquals("请阅读并同意用户协议", toast());
    }

    @Test
    public void aVisitorIsANewAccountAndLandsOnTheMembershipScreen() throws Exception {
        Host host = loginScreen().click("lyo_login_agreement").click("tv_visitant").settle(2);
        assertTrue(host.screen(), top(host).contains("GuideFragment"));
    }

    @Test
    public void sevenTapsOnTheLogoAskForATokenThatLogsIn() throws Exception {
        Host host = loginScreen().click("lyo_login_agreement");
        // Seven taps on the logo open the token dialog; the token typed next is 36 characters
        // long.
        for (int i = 0; i < 7; i++) host.click("iv_logo");
        host.type("et_dialog_msg", "0f8fad5b-d9cb-469f-a165-70867728950e").click("btn_app_confirm").settle(2);
        assertTrue(host.screen(), top(host).contains("GuideFragment"));
    }

    @Test
    public void sixTapsOpenNothingAndATokenNot36CharactersLongSendsNothing() throws Exception {
        Host host = loginScreen();
        // Six taps open no dialog; the seventh, below, does, and a 35-character token leaves the
        // login screen with an empty login id.
        for (int i = 0; i < 6; i++) host.click("iv_logo");
        assertFalse(host.screen(), host.screen().contains("btn_app_confirm"));
        host.click("iv_logo").type("et_dialog_msg", "0f8fad5b-d9cb-469f-a165-70867728950").click("btn_app_confirm").settle(2);
        assertEquals("LoginActivity / LoginFragment", top(host));
        assertEquals("", UserEntity.getLoginUserID());
    }

    @Test
    public void weiboAndWechatSignInsOpenTheMembershipScreenForANewAccount() throws Exception {
        assertTrue(top(signIn("iv_login_weibo", "wb-new-1")).contains("GuideFragment"));
        // Calling the @Before reset between the two sign-ins lets the WeChat one start with no
        // account remembered.
        nobodyLoggedIn();
        assertTrue(top(signIn("iv_login_wechat", "wx-new-1")).contains("GuideFragment"));
    }

    @Test
    public void theAgreementAndPrivacyLinksOpenTheConfigPages() throws Exception {
        Host host = loginScreen().click("tv_xieyi").settle(1);
        assertEquals("FragmentActivity / WebViewFgm", top(host));
        // The WebView's last loaded URL must equal the config entry: c10003 for the agreement
        // link, c10004 for the privacy link.
        assertEquals(ConfigEntity.configEntity.c10003, shownUrl(host));
        host.back().click("tv_yinsi").settle(1);
        assertEquals("FragmentActivity / WebViewFgm", top(host));
        assertEquals(ConfigEntity.configEntity.c10004, shownUrl(host));
    }

    @Test
    public void aMembersInviteCodeMakesTheNewAccountAMember() throws Exception {
        // The server store makes a member account for another QQ id, passing 30; its invite_code
        // is typed by the new account.
        String code = TestServer.start().store.makeMember("qq", "qq-guide-owner", 30).optString("invite_code");
        Host host = signIn("iv_login_qq", "qq-guide-1");
        assertEquals("FragmentActivity / GuideFragment", top(host));
        host.type("et_invite", code).click("tv_guide_pay").settle(2);
        assertEquals(host.screen(), "IndexActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void noCodeOrAnUnknownCodeGetsTheServersMessageAndBuyingLeavesTheAccountUnpaid() throws Exception {
        Host host = signIn("iv_login_wechat", "wx-guide-2");
        // the screen sends the code as it is typed, the empty one too; the server refuses both
        host.click("tv_guide_pay").settle(1);
        assertEquals("邀请码无效", toast());
        host.type("et_invite", "NOSUCH").click("tv_guide_pay").settle(1);
        assertEquals("邀请码无效", toast());
        // the pay order is made, but with no WeChat app nothing is paid
        host.click("tv_guide_buy").click("tv_guide_pay").settle(2);
        assertEquals("FragmentActivity / GuideFragment", top(host));
        // After the failed payment the screen stays on GuideFragment and the logged-in account's
        // state reads 40.
        assertEquals(40, UserEntity.getLoginUser().optInt("state"));
    }

    @Test
    public void aSharedLinkOpensTheDiaryOrTheRecommendationForAMember() throws Exception {
        Host host = Host.loginMember("qq-link-1", "小陈");
        ExecuteMaker maker = new ExecuteMaker();
        maker.setPostName("api_essay_create");
        maker.putParam("consumerid", UserEntity.getLoginUserID());
        maker.putParam("content", "今天出门走了走");
        maker.putParam("reftype", 1);
        // A one-element array lets the anonymous callback store the result, since captured locals
        // must be effectively final.
        String[] essayId = {""};
        maker.setListener(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                essayId[0] = response.result;
            }
        });
        maker.execute();
        // settle(1) lets the request and its callback run, so essayId holds the new essay's id
        // from response.result.
        host.settle(1);
        String essay = essayId[0];
        // The same essay opened with reftype 1 shows NewDiaryDetailFgm and with reftype 2 shows
        // RecommendDetailFgm.
        host.open("OutLaunchActivity", "?essayid=" + essay + "&reftype=1").settle(2);
        assertEquals("OutLaunchActivity / NewDiaryDetailFgm", top(host));
        RecommendDetailFgm detail = (RecommendDetailFgm) ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
        assertEquals("今天出门走了走", detail.essay.optString("content"));
        host.open("OutLaunchActivity", "?essayid=" + essay + "&reftype=2").settle(2);
        assertEquals("OutLaunchActivity / RecommendDetailFgm", top(host));
    }

    @Test
    public void aSharedLinkWithoutALoginOpensTheSplash() throws Exception {
        TestServer.start();
        // Without a login, a shared link shows the start page first and then falls through to the
        // login screen.
        Host host = new Host().open("OutLaunchActivity", "?essayid=100001&reftype=1").settle(1);
        assertEquals("OutLaunchActivity / StartPageFgm", top(host));
        host.settle(4);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
    }

    private static String shownUrl(Host host) {
        return shadowOf((WebView) host.find("app_webview")).getLastLoadedUrl();
    }

    private static View settingsButton(Host host) {
        ((ViewPager) host.find("vp_index")).setCurrentItem(6);
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof MineUserDetailFgm) return f.getView().findViewById(R.id.btn_app_topbar_right_ic1);
        }
        // Fails the test when that page is not among the child fragments.
        throw new AssertionError("no MineUserDetailFgm");
    }

    @Test
    public void logOutClearsTheStoredLoginAndOpensTheLoginScreen() throws Exception {
        Host host = Host.loginMember("qq-out-1", "小吴");
        settingsButton(host).performClick();
        host.settle(1);
        assertEquals("FragmentActivity / SettingFgm", top(host));
        host.click("tv_user_logout").settle(1);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
        assertEquals("", UserEntity.getLoginUserID());
        assertEquals("", SecurePreferences.instance.getDecrypted("loginid"));
        // After logging out, a restart also lands on the login screen, since nothing was left
        // stored.
        Host again = restart().settle(4);
        assertEquals("LoginActivity", again.top().getClass().getSimpleName());
    }

    /** Another device signs in to the same account: the server's new session token ends this one (state 300). */
    @Test
    public void aSessionTheServerEndsLogsOut() throws Exception {
        Host host = Host.loginMember("qq-ended-1", "小郑");
        // A raw POST to the server's /complex endpoint logs the same QQ account in again, as
        // another device would.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.start().port() + "/complex").openConnection();
        other.setDoOutput(true);
        // The body is a JSON object whose complex field holds, as a string, an array of calls with
        // unique, action and param; it is sent form-encoded as d=.
        String batch = new JSONObject().put("complex", new JSONArray().put(new JSONObject().put("unique", "api_login")
                .put("action", "post").put("param", new JSONObject().put("access_token_qq", "qq-ended-1"))).toString()).toString();
        other.getOutputStream().write(("d=" + URLEncoder.encode(batch, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // A "state":1 in the reply shows the second login succeeded before the app restarts.
        assertTrue(new String(other.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"state\":1"));
        // the next start sends the config request under the old session
        host = restart().settle(4);
        assertEquals(host.screen(), "LoginActivity", host.top().getClass().getSimpleName());
        assertEquals("", SecurePreferences.instance.getDecrypted("loginid"));
    }
}
