/*
 * Opens older fragments by reflection from their class names and checks that each one renders and
 * loads what another member put on the test server. open() pushes a fragment into a
 * FragmentActivity, posts any EventBus notice it needs, waits, checks the screen chain and goes
 * back, so one Host can open the screens in turn. The other tests reach parts that are wired only
 * through a ViewPager page, a share button, label filtering and comment rows.
 */
package com.valnefen.depression.jobs;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import base.BaseActivity;
import cn.sharesdk.framework.ShareSDK;
import event.bus.EventBus;
import server.OtherMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older screens open with their layouts and load; the parts joined where the code implies. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {
    @Before
    public void nobodyLoggedIn() throws Exception {
        UserEntity.setLoginUserID("");
        SecurePreferences.instance.putEncrypted("loginid", "");
        // no sign-in platform remembers an account of an earlier test
        Field platforms = ShareSDK.class.getDeclaredField("platforms");
        // setAccessible is needed because the field is private, and get(null) reads it as a static
        // field.
        platforms.setAccessible(true);
        ((Map<?, ?>) platforms.get(null)).clear();
    }

    /** opens the screen as startFragment2 does, sends the notice its old host sent, if any, and goes back */
    private static String open(Host host, String name, String... notice) throws Exception {
        // The name is relative to the fragment package and may carry a subpackage, as in
        // "home.DiaryHomeFgm". newInstance needs a public no-argument constructor.
        Class<?> screen = Class.forName("com.valnefen.depression.fragment." + name);
        ((BaseActivity) host.top()).openFragmentActivity((Fragment) screen.newInstance());
        // Each notice is posted 500 ms later, so the screen has had time to register for events
        // before it arrives.
        for (String tag : notice) EventBus.postDelayed(screen, tag, null, 500);
        String shown = host.settle(3).screen();
        // Only the simple name after the last dot appears in the chain; "home.DiaryHomeFgm", for
        // example, checks for DiaryHomeFgm.
        assertTrue(shown, shown.startsWith("FragmentActivity / " + name.substring(name.lastIndexOf('.') + 1)));
        // Going back after each screen returns to the same starting point before the next open.
        host.back();
        return shown;
    }

    @Test
    public void olderScreensOpenAndShowWhatTheServerHas() throws Exception {
        OtherMember other = new OtherMember(TestServer.start(), "qq-orphan-b");
        other.post("api_essay_create", "content", "旧日记里的一篇", "reftype", 1, "labels", "心情");
        Host host = Host.loginMember("qq-orphan-a", "小橙");
        // The message is left after login because it needs my consumer id as its owner.
        other.post("api_leave_create", "ownerid", UserEntity.getLoginUserID(), "content", "给你的留言");

        assertTrue(open(host, "recommend.NewRecommendFgm").contains("[lyo_recommend_share]"));
        assertTrue(open(host, "recommend.RecommendFgmV4").contains("旧日记里的一篇"));
        // These two screens show the essay only after the notify_refresh notice makes them load.
        assertTrue(open(host, "diary.NewDiaryFgmV4", "notify_refresh").contains("旧日记里的一篇"));
        assertTrue(open(host, "home.DiaryHomeFgm", "notify_refresh").contains("旧日记里的一篇"));
        assertTrue(open(host, "my.MyLeaveMsgFgm").contains("给你的留言"));
        // These screens are only checked to open and appear in the chain, not for their content.
        for (String name : new String[]{"home.HomeAttentionfgm", "home.PrivateHomeFgm", "home.PrivateHomeFgmV5", "anonymous.AnonymousFgm",
                "GuideFragment2", "DemoFgm", "TestFgm", "WxPayFgm"}) open(host, name);
    }

    @Test
    public void theUserCardTabTurnsOverAndListsTheOtherMembersAndTheDetailShares() throws Exception {
        OtherMember other = new OtherMember(TestServer.start(), "qq-orphan-c");
        other.post("api_consumer_update", "name", "小蓝");
        String essayId = other.post("api_essay_create", "content", "分享这一篇", "reftype", 2).optJSONArray("data").optString(0);
        Host host = Host.loginMember("qq-orphan-d", "小绿");
        ((ViewPager) host.find("vp_index")).setCurrentItem(7);
        host.settle(2);
        assertTrue(Screens.texts(host, "UserListFgm").contains("小蓝"));

        host.open("OutLaunchActivity", "?essayid=" + essayId + "&reftype=2").settle(2).click("lyo_recommend_share");
        assertTrue(host.screen(), host.screen().contains("[btn_app_share_wechat]"));
    }
    @Test
    public void theOldFeedsCommentRowsOpenTheWriterAndDeleteOnesOwnOnALongPress() throws Exception {
        server.Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-orphan-f");
        String essayId = other.post("api_essay_create", "content", "有评论的一篇", "reftype", 1, "labels", "孤岛").optJSONArray("data").optString(0);
        other.post("api_eval_create", "essayid", essayId, "content", "别人的评论");
        Host host = Host.loginMember("qq-orphan-e", "小紫");
        // My own comment is posted by a client logged in as me, so it belongs to me and can be
        // deleted below.
        new OtherMember(server, "qq-orphan-e").post("api_eval_create", "essayid", essayId, "content", "我的评论");
        ((BaseActivity) host.top()).openFragmentActivity(new com.valnefen.depression.fragment.recommend.NewRecommendFgm());
        host.settle(3);
        // the label filter, as the label dialog sets it: only this essay is left
        EventBus.post(com.valnefen.depression.fragment.recommend.NewRecommendFgm.class, "notify_refresh", "孤岛");
        host.settle(2);

        // rv_eval holds the comments of the one essay left after filtering, and it needs a layout
        // before it has rows.
        RecyclerView comments = (RecyclerView) host.find("rv_eval");
        comments.measure(0, 0);
        comments.layout(0, 0, 1080, 1920);
        // Clicking the avatar in another member's comment row opens that member's detail.
        rowWith(comments, "别人的评论").findViewById(com.valnefen.depression.R.id.user_ig).performClick();
        host.settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / UserDetailFgm"));
        host.back();

        // A long press on my own comment asks to delete it, and confirming deletes it.
        rowWith(comments, "我的评论").performLongClick();
        host.settle(1).click("btn_app_confirm").settle(1);
        // One comment left on the server means mine was deleted and the other member's was kept.
        assertEquals(1, other.post("api_eval_list", "essayid", essayId).optJSONArray("data").length());
    }

    /**
     * Only laid-out children are searched, so the list must be laid out first. A missing row
     * throws an exception that names the text instead of returning null.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new IllegalArgumentException("no row with " + text);
    }
}
