/*
 * Drives the member's own screens through a Host that logs a member in, then checks both what the
 * screens show and what the test server returns to another client. Each test starts from the
 * @Before reset, logs in its own member under a distinct id, switches to tab 6 and clicks
 * fragments by view id through Screens. The static helpers at the end lay out recycler lists, find
 * a row by consumer id, and collect views of a class by walking the view tree. Helpers such as
 * tab, toast and pickInGallery come from FeedJobsTest, and RecordJobsTest reuses all.
 */
package com.valnefen.depression.jobs;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import app.request.BatchRequest;
import cn.sharesdk.framework.SignedOut;
import com.belmero.baselibrary.entity.ConfigEntity;
import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.OtherMember;
import server.ServerConfig;
import view.CValuePicker;

import static com.valnefen.depression.jobs.FeedJobsTest.tab;
import static com.valnefen.depression.jobs.FeedJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My home and profile, my collection, who follows me, blocking from a feed, reporting, the rest of settings. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Clears every place an earlier test's login could remain: the user id in memory, the
     * encrypted stored login id and the request key. This lets each test's loginMember begin with
     * nobody logged in.
     */
    @Before
    public void nobodyLoggedIn() {
        UserEntity.setLoginUserID("");
        SecurePreferences.instance.putEncrypted("loginid", "");
        BatchRequest.setKey("");
        SignedOut.qq();
    }

    /** I edit my profile (city from the picker, a new avatar uploaded, name, signature) and my background. */
    @Test
    public void myEditedProfileAndBackgroundShowOnMyHomeAndToOthers() throws Exception {
        // Each test logs in under its own id, so the profile edited here is not shared with any
        // other test.
        Host host = Host.loginMember("qq-mine-1", "小安");
        // The id is read before editing so that a second member can later look this profile up by
        // owner id.
        String me = UserEntity.getLoginUserID();
        tab(host, 6);
        // Tapping the avatar on my home opens the edit form, MyEditFgm.
        Screens.click(host, "MineUserDetailFgm", "iv_avatar");
        Screens.click(host, "MyEditFgm", "lyo_my_city");
        // The picker's wheels are collected in view-tree order. Wheel 0 is set to index 2 and
        // wheel 2 to index 1, which together give the city asserted further down.
        List<View> wheels = all(host.root(), CValuePicker.class);
        ((CValuePicker) wheels.get(0)).setValue(2);
        ((CValuePicker) wheels.get(2)).setValue(1);
        host.click("btn_app_confirm");
        Screens.click(host, "MyEditFgm", "lyo_header");
        // A gallery pick before saving makes the form upload a new avatar, and the avatar URL
        // check below depends on it.
        FeedJobsTest.pickInGallery(host);
        // In tree order, the form's first EditText is the name and the second is the signature.
        // Setting their text directly skips any keyboard input.
        List<View> inputs = all(Screens.fragment(host, "MyEditFgm").getView(), EditText.class);
        ((EditText) inputs.get(0)).setText("安安");
        ((EditText) inputs.get(1)).setText("慢慢来");
        // Saving waits two seconds so that the upload, the post and the reload of my home can
        // finish before the assertions.
        host.click("btn_app_topbar_right_txt").settle(2);

        // My home puts the name and the signature on consecutive lines, so the joined text holds
        // them separated by a newline.
        assertTrue(Screens.texts(host, "MineUserDetailFgm"), Screens.texts(host, "MineUserDetailFgm").contains("安安\n慢慢来"));
        // Another member fetches my profile through api_consumer_info_v2 by owner id. This proves
        // the edit reached the server and not only the local user entity.
        JSONObject seen = new OtherMember(TestServer.start(), "qq-mine-1b").post("api_consumer_info_v2", "ownerid", me)
                .optJSONArray("data").getJSONObject(0);
        assertEquals("安安", seen.optString("name"));
        assertEquals("慢慢来", seen.optString("signature"));
        assertEquals("广州市越秀区", seen.optString("city"));
        assertTrue(seen.optString("avatar"), seen.optString("avatar").contains("/avatar/"));

        // This opens the background menu; the gallery pick that follows uploads a custom
        // background whose URL lands in the logged-in user's bg_url.
        host.click("tv_user_reward");
        host.click("tv_bg_user");
        FeedJobsTest.pickInGallery(host);
        assertTrue(UserEntity.getLoginUser().optString("bg_url"), UserEntity.getLoginUser().optString("bg_url").contains("/user/"));
        host.click("tv_user_reward");
        // The default choice resets bg_url to the static image path.
        host.click("tv_bg_user_def").settle(1);
        assertTrue(UserEntity.getLoginUser().optString("bg_url"), UserEntity.getLoginUser().optString("bg_url").endsWith("/static/bg_user.png"));
    }

    /** The profile's rules: an empty name is refused; a city under "市辖区" keeps its province; other backgrounds ask for a restart. */
    @Test
    public void profileEditRefusesAnEmptyNameAndNamesAMunicipalityByItsProvince() throws Exception {
        Host host = Host.loginMember("qq-mine-7", "小七");
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "iv_avatar");
        ((EditText) all(Screens.fragment(host, "MyEditFgm").getView(), EditText.class).get(0)).setText("");
        host.click("btn_app_topbar_right_txt").settle(1);
        assertEquals("请填写昵称", toast());
        // screen() begins with the activity followed by the fragment chain, so this proves no
        // navigation happened.
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MyEditFgm"));

        ((EditText) all(Screens.fragment(host, "MyEditFgm").getView(), EditText.class).get(0)).setText("小七");
        Screens.click(host, "MyEditFgm", "lyo_my_city");
        ((CValuePicker) all(host.root(), CValuePicker.class).get(0)).setValue(0);
        host.click("btn_app_confirm");
        host.click("btn_app_topbar_right_txt").settle(2);
        // no new picture: the form went without an upload
        assertEquals("北京市东城区", UserEntity.getLoginUser().optString("city"));
        // The area field holds the district's code alongside the readable city.
        assertEquals("110101", UserEntity.getLoginUser().optString("area"));
        assertEquals("", UserEntity.getLoginUser().optString("avatar"));

        host.click("tv_user_reward");
        // The essay background default does not apply at once; it only reports that a restart is
        // needed.
        host.click("tv_bg_essay_def").settle(1);
        assertEquals("设置成功，重启生效！", toast());
    }

    /** My home's tabs: my diaries (by month), my private diaries, letters. */
    @Test
    public void myHomeTabsShowMyDiariesByKind() throws Exception {
        Host host = Host.loginMember("qq-mine-2", "小木");
        // One diary is seeded straight into the server store before my home loads, so the diary
        // tab has something to list.
        TestServer.start().store.makeDiary(UserEntity.getLoginUserID(), "<p>第一篇</p>", "2");
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "lyo_user_diary");
        // homeList lays the list out and waits for rows to bind before reading the texts.
        assertTrue(homeList(host), homeList(host).contains("第一篇"));
        // the month picker narrows my diaries to a month: a year ago there were none
        Screens.click(host, "MineUserDetailFgm", "lyo_user_time");
        // The month picker is an AlertDialog built from NumberPickers. Its first picker is the
        // year, which is set to its minimum so the month lies before the diary made today.
        AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker year = (NumberPicker) all(months.getWindow().getDecorView(), NumberPicker.class).get(0);
        year.setValue(year.getMinValue());
        months.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(2);
        // The header shows the picked year, and the list shows its empty text because the only
        // diary was made today.
        assertTrue(homeList(host), homeList(host).contains(year.getMinValue() + " 年") && homeList(host).contains("还没有日记"));
        Screens.click(host, "MineUserDetailFgm", "lyo_user_recommend");
        // The recommend tab lists separately from the diary tab, so the seeded diary must not show
        // there.
        assertTrue(homeList(host), homeList(host).contains("还没有推荐") && !homeList(host).contains("第一篇"));
        Screens.click(host, "MineUserDetailFgm", "lyo_user_cryptonym");
        assertTrue(homeList(host), homeList(host).contains("还没有收到秘密"));
    }

    /** A month picked on my recommend tab lists that whole month. */
    @Test
    public void aMonthPickedOnTheRecommendTabListsTheWholeMonth() throws Exception {
        Host host = Host.loginMember("qq-mine-9", "小月");
        String essay = TestServer.start().store.makeDiary(UserEntity.getLoginUserID(), "<p>月中的推荐</p>", "2");
        // A second client logged in as the same member marks the essay with cryptonym 1 and moves
        // its creation time to the 15th of the current month.
        new OtherMember(TestServer.start(), "qq-mine-9").post("api_essay_update", "essayid", essay, "cryptonym", 1,
                "crtime", new SimpleDateFormat("yyyy-MM-15 10:00:00").format(new Date()));
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "lyo_user_recommend");
        Screens.click(host, "MineUserDetailFgm", "lyo_user_time");
        // Confirming the picker without changes selects the current month. The essay dated the
        // 15th must then appear, so the month's listing has to reach past its first day.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(2);
        assertTrue(homeList(host), homeList(host).contains("月中的推荐"));
    }

    /** An essay collected from its detail shows in my collection; a long press removes it. */
    @Test
    public void myCollectionListsWhatICollectedAndRemovesOne() throws Exception {
        // makeMember returns the created member as JSON, and its consumerid becomes the essay's
        // owner.
        String b = TestServer.start().store.makeMember("qq", "qq-mine-3b", 30).optString("consumerid");
        String essay = TestServer.start().store.makeDiary(b, "<p>海边的风</p>", "2");
        Host host = Host.loginMember("qq-mine-3", "小西");
        // Opening OutLaunchActivity with essayid and reftype query parameters shows that essay's
        // detail directly.
        host.open("OutLaunchActivity", "?essayid=" + essay + "&reftype=1").settle(3);
        // The more menu's collect item saves the essay into my collection.
        host.click("user_item_more").click("tv_member_collect").settle(1);
        host.back();
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "lyo_user_collect");
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / RecommendCollectionFgm") && host.screen().contains("海边的风"));
        // A long press on the first row asks for confirmation, and confirming removes the
        // collection.
        Screens.longClickRow(host, "RecommendCollectionFgm", "home_recyclew", 0);
        host.click("btn_app_confirm").settle(1);
        assertEquals("已取消收藏", toast());
        assertTrue(host.screen(), !host.screen().contains("海边的风"));
        host.back();
        // Reopening the collection loads it again, so this checks that the removal lasted beyond
        // the list shown in memory.
        Screens.click(host, "MineUserDetailFgm", "lyo_user_collect");
        assertTrue(host.screen(), !host.screen().contains("海边的风"));
    }

    /** B follows me; I find B among who follows me, report B, then block B from the recommend feed. */
    @Test
    public void whoFollowsMeReportingAndABlockedUsersDiariesLeaveMyFeed() throws Exception {
        OtherMember b = new OtherMember(TestServer.start(), "qq-mine-4b");
        TestServer.start().store.makeDiary(b.id(), "<p>风很大</p>", "2");
        Host host = Host.loginMember("qq-mine-4", "小北");
        // B follows me through the API only after my login, because the call needs my consumer id.
        b.post("api_relation_attention_v4", "consumerid", UserEntity.getLoginUserID(), "content", "");
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "lyo_user_be_attention");
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / AttentionMeFgm"));
        // Clicking B's row opens B's detail, which lists the diary seeded for B.
        Screens.clickRow(host, "AttentionMeFgm", "lv_app", 0);
        host.settle(1);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / UserDetailFgm") && host.screen().contains("风很大"));

        // The detail's top-right text opens the feedback screen that is used for reporting.
        host.click("btn_app_topbar_right_txt");
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MySettingFeedbackFgm"));
        // the screen posts an empty report as it is (it checks nothing itself): the server's refusal is shown
        host.click("btn_app_topbar_right_txt").settle(1);
        assertEquals("请填写反馈内容", toast());
        ((EditText) all(host.root(), EditText.class).get(0)).setText("他发的内容让人不适");
        host.click("btn_app_topbar_right_txt").settle(1);
        assertEquals("提交成功，感谢反馈", toast());
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / UserDetailFgm"));
        // Two backs leave B's detail and the followers list and return to my home.
        host.back().back();

        tab(host, 0);
        // A RecyclerView has no size under Robolectric until laidOut measures and lays it out.
        // Only then are there child rows to click.
        RecyclerView feed = laidOut(Screens.list(host, "RecommendFgm", "sr_recommend"));
        // rowBy searches the adapter's data, not the views, so B's essay must be in the loaded
        // feed.
        int row = rowBy(feed, b.id());
        assertTrue(row >= 0);
        // The data index is used as a child index, which holds only while the rows from the top
        // are laid out in order.
        feed.getChildAt(row).findViewById(id("user_item_more")).performClick();
        host.settle(2);
        host.click("tv_member_shield").settle(2);
        assertEquals("已屏蔽此人", toast());
        // After shielding, the reloaded feed is searched again; -1 means none of B's essays remain
        // in it.
        assertEquals(-1, rowBy(laidOut(Screens.list(host, "RecommendFgm", "sr_recommend")), b.id()));
    }

    /** The notification setting, the update check against the config's update info, inviting. */
    @Test
    public void settingsOpenTheNotificationSettingCheckForAnUpdateAndInvite() throws Exception {
        // The update JSON is changed in place and put back in finally. Other tests that log in
        // then see versionCode 1 and no info.
        JSONObject update = ServerConfig.updateInfo(TestServer.start());
        Host host;
        try {
            update.put("versionCode", 2).put("info", "修复了一些问题");
            // Logging in inside the try loads the config while it still advertises versionCode 2.
            host = Host.loginMember("qq-mine-5", "小南");
        } finally {
            update.put("versionCode", 1).put("info", "");
        }
        tab(host, 6);
        // notifications turned off for the app: the setting shows it, and leads to the app's system settings
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Screens.click(host, "MineUserDetailFgm", "btn_app_topbar_right_ic1");
        assertFalse(host.find("tv_notify_state").isSelected());
        host.find("lyo_notify_state").performClick();
        // getNextStartedActivity returns the intent the click started, which should be the system
        // details page for this app.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        host.click("tv_user_check_update");
        // The dialog reflects the config loaded during login, which advertised versionCode 2 and
        // this info.
        assertTrue(host.screen(), host.screen().contains("发现新版本") && host.screen().contains("修复了一些问题"));
        host.click("btn_app_cancel");

        host.click("tv_user_invite");
        // screen() lists visible view ids in brackets, so this shows that the share panel offers
        // the QQ button.
        assertTrue(host.screen(), host.screen().contains("[btn_app_share_qq]"));
        host.click("btn_app_share_qq");
        assertTrue(host.screen(), host.screen().contains("toast: 分享成功"));
    }

    /** The update check's rules: unreadable update info says the same as no update; a forced update can't be put off. */
    @Test
    public void badUpdateInfoCountsAsNoUpdateAndAForcedUpdateHasNoCancel() throws Exception {
        Host host = Host.loginMember("qq-mine-8", "小八");
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "btn_app_topbar_right_ic1");
        // The update check reads the update JSON held in c90001. The loaded value is saved here
        // and restored in finally, so later tests see it unchanged.
        String loaded = ConfigEntity.configEntity.c90001;
        try {
            // A lone brace is not valid JSON, and the check must treat the parse failure like
            // having no update.
            ConfigEntity.configEntity.c90001 = "{";
            host.click("tv_user_check_update");
            assertEquals("已是最新版本", toast());
            // A higher versionCode with isForce 1 shows the dialog without a cancel button.
            ConfigEntity.configEntity.c90001 = "{\"versionCode\": 2, \"info\": \"必须更新\", \"isForce\": 1}";
            host.click("tv_user_check_update");
            assertTrue(host.screen(), host.screen().contains("必须更新") && !host.screen().contains("[btn_app_cancel]"));
        } finally {
            ConfigEntity.configEntity.c90001 = loaded;
        }
    }

    /** With the installed version the update check says so; cancelling the account logs out for good. */
    @Test
    public void noUpdateAndCancellingTheAccountEndsTheMembership() throws Exception {
        Host host = Host.loginMember("qq-mine-6", "小东");
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "btn_app_topbar_right_ic1");
        // With the config as the server serves it, the check reports the latest version.
        host.click("tv_user_check_update");
        assertEquals("已是最新版本", toast());
        host.click("tv_setting_cancellation");
        // Confirming the cancellation logs out, and three seconds let the app return to
        // LoginActivity.
        host.click("btn_app_confirm").settle(3);
        assertTrue(host.screen(), host.screen().startsWith("LoginActivity"));
        // signing in with the same QQ account again makes a new account: not a member, it meets the membership screen
        host.click("lyo_login_agreement").click("iv_login_qq").settle(2);
        // Landing on GuideFragment instead of the index shows that the old account is not reused.
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / GuideFragment"));
    }

    // ---------------------------------------------------------------- what a user does on these screens

    static String homeList(Host host) throws Exception {
        // The list is laid out first so that its rows exist before the texts are read.
        laidOut(Screens.list(host, "MineUserDetailFgm", "lv_app_dynamic"));
        // rows take their data on a worker thread
        host.settle(0.5);
        return Screens.texts(host, "MineUserDetailFgm");
    }

    /**
     * measure(0, 0) passes unspecified specs, and layout then sets a fixed 1080 by 1920 frame.
     * With that frame the RecyclerView creates child views for the rows that fit.
     */
    static RecyclerView laidOut(RecyclerView r) {
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    /** the row of the first essay by this user in a list, or -1 */
    static int rowBy(RecyclerView list, String consumerid) {
        // The list is cast to the app's CRecyclerView to reach the binder's JSON list. The method
        // returns a data index, which callers also use as a child index.
        List<JSONObject> rows = ((view.CRecyclerView) list).getRecyclerBinder().getJsonList();
        for (int i = 0; i < rows.size(); i++) if (consumerid.equals(rows.get(i).optString("consumerid"))) return i;
        return -1;
    }

    /**
     * A depth-first walk that adds a parent before its children. Indices such as get(0) therefore
     * follow view-tree order.
     */
    static List<View> all(View v, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    static int id(String name) {
        // getIdentifier returns 0 when no id of that name exists in the app package.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.valnefen.depression");
    }
}
