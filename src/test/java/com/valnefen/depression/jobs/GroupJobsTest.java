/*
 * Drives the group tab of a logged-in index screen under Robolectric against the local test
 * server. It covers creating a group, leaving and rejoining it, posting in it, the create form's
 * checks, and joining another member's group from the list. Each test logs in a new member through
 * groupTab, which selects page 3 of the index pager. Results are then read from toasts, from the
 * dumped screen text and, where server state matters, from API posts made as another member. The
 * @Before step clears any login left by an earlier test, so groupTab must run after it.
 */
package com.valnefen.depression.jobs;

import android.widget.TextView;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.YApp;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.OtherMember;

import static com.valnefen.depression.jobs.FeedJobsTest.tab;
import static com.valnefen.depression.jobs.FeedJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups, from the index's group tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Index pager position of the group tab; GROUP_TAB + 1 is its neighbour, which the first test
     * visits and leaves before reading the list again.
     */
    static final int GROUP_TAB = 3;

    @Before
    public void noLogin() {
        Screens.noLogin();
    }

    /**
     * Logs in a new member by QQ id and name, then selects the group tab; the returned host is
     * left on that tab.
     */
    static Host groupTab(String qqId, String name) throws Exception {
        Host host = Host.loginMember(qqId, name);
        tab(host, GROUP_TAB);
        return host;
    }

    @Test
    public void aMemberCreatesAGroupLeavesAndRejoinsItPostsToItAndOpensTheFollowLists() throws Exception {
        Host host = groupTab("qq-group-1", "阿青");
        Screens.click(host, "GroupListFgm", "lyo_group_create");
        host.type("textEditText", "早睡早起互相监督");
        // settle(2) lets the create request finish before its toast is read; the toast says the
        // group awaits review.
        host.click("btn_app_topbar_right_txt").settle(2);
        assertEquals("提交成功，等待审核", toast());
        // Switching to the next tab and back shows the new group in the list, as the assertion
        // below requires.
        tab(host, GROUP_TAB + 1);
        tab(host, GROUP_TAB);
        assertTrue(Screens.texts(host, "GroupListFgm"), Screens.texts(host, "GroupListFgm").contains("早睡早起互相监督"));

        // Opens the first row, which the next assertion requires to be the new group's detail
        // screen.
        Screens.clickRow(host, "GroupListFgm", "lv_app", 0);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / GroupDetailFgm") && host.screen().contains("早睡早起互相监督"));
        // For the creator, group_add leaves the group once confirmed, giving the left-group toast
        // and a count of 0.
        host.click("group_add").click("btn_app_confirm").settle(1);
        assertEquals("已退出小组", toast());
        // The dump puts the count and its label on separate indented lines, so the newline and
        // two-space indent are matched too.
        assertTrue(host.screen(), host.screen().contains("  0\n  位成员"));
        // posting asks a non-member to join first
        host.click("btn_app_topbar_right_ic1").click("btn_app_confirm").settle(1);
        assertEquals("已加入小组", toast());
        assertTrue(host.screen(), host.screen().contains("  1\n  位成员"));

        // Now a member, the same top-bar button opens the post form directly instead of the join
        // dialog.
        host.click("btn_app_topbar_right_ic1").settle(1);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / GroupReleaseFgm"));
        FeedJobsTest.write(host, "今天十点就睡了");
        host.click("btn_app_topbar_right_txt").settle(2);
        assertEquals("发布成功", toast());
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / GroupDetailFgm") && host.screen().contains("今天十点就睡了"));

        host.click("tv_user_attention").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / AttentionFgm") && host.screen().contains("[tv_attention_me] 关注我的"));
    }

    @Test
    public void theCreateFormRefusesAnEmptyIntroductionAndCutsALongOneAt150() throws Exception {
        Host host = groupTab("qq-group-2", "阿白");
        Screens.click(host, "GroupListFgm", "lyo_group_create");
        // Submitting with nothing typed raises the fill-in-introduction notice and stays on
        // GroupCreateFgm.
        host.click("btn_app_topbar_right_txt").settle(1);
        assertEquals("请填写小组介绍", toast());
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / GroupCreateFgm"));

        StringBuilder longText = new StringBuilder();
        // 160 characters is 10 over the limit, so the field keeps exactly 150 and the counter
        // reads 150/150.
        for (int i = 0; i < 160; i++) longText.append('长');
        host.type("textEditText", longText.toString());
        assertEquals(150, ((TextView) host.find("textEditText")).getText().length());
        assertEquals("150/150", ((TextView) host.find("tv_edit_hint")).getText().toString());
    }

    @Test
    public void anotherMembersGroupIsJoinedFromTheListAndAnEmptyPostIsRefused() throws Exception {
        OtherMember owner = new OtherMember(TestServer.start(), "qq-group-owner");
        // The owner creates the group through the API; its groupid is taken from the first element
        // of the response's data array.
        String groupid = owner.post("api_group_create", "content", "失眠互助").optJSONArray("data").optJSONObject(0).optString("groupid");
        Host host = groupTab("qq-group-3", "阿灰");
        // Picks the join/leave action on a list row; the owner plus this member make the 2 users
        // counted below.
        Screens.pick(host, "GroupListFgm", "lv_app", "加入/退出");
        host.click("btn_app_confirm").settle(1);
        assertEquals("已加入小组", toast());
        assertEquals(2, owner.post("api_group_user_list", "groupid", groupid).optJSONArray("data").length());

        Screens.clickRow(host, "GroupListFgm", "lv_app", 0);
        // Opens the post form and submits it empty; the enter-content notice shows and the form
        // stays open.
        host.click("btn_app_topbar_right_ic1").settle(1);
        host.click("btn_app_topbar_right_txt").settle(1);
        assertEquals("请输入内容", toast());
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / GroupReleaseFgm"));
    }
}
