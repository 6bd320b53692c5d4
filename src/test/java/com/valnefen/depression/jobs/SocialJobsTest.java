/*
 * One long journey through following, profiles, blocking and the settings screens as a single
 * signed-in member against TestServer. A second member and a diary are written straight into the
 * server's store, and the diary is opened through a launch link. Later steps reach screens through
 * the index's mine tab. Each screen is checked by the prefix of host.screen() and by the view ids
 * it lists in brackets. clickOnMine and clickItem click by view id name and then let the Host
 * settle before returning it.
 */
package com.valnefen.depression.jobs;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.dialog.RewardDialog;
import com.valnefen.depression.fragment.my.MineUserDetailFgm;

import event.bus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /** Clicks a view of my home tab on the index (every tab's views are on the index at once). */
    static Host clickOnMine(Host host, String id) throws Exception {
        // Walks one level down, into each of the activity's fragments' children, where the index's
        // tabs sit, and clicks the id in every MineUserDetailFgm found. If none is found nothing
        // is clicked, but the settle still runs.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof MineUserDetailFgm) {
                    tab.getView().findViewById(RuntimeEnvironment.getApplication().getResources()
                            .getIdentifier(id, "id", "com.valnefen.depression")).performClick();
                }
            }
        }
        return host.settle(2);
    }

    /** Clicks the row at index of a list on the top screen. */
    static Host clickItem(Host host, String listId, int index) throws Exception {
        ((android.view.ViewGroup) host.find(listId)).getChildAt(index).performClick();
        // index counts the list's current children, not adapter positions, so the row must already
        // be laid out.
        return host.settle(3);
    }

    /** A follows B from the member menu, opens B's profile and posts by label, blocks B; the lists show B. */
    @Test
    public void followOpenProfileBlockAndSeeTheLists() throws Exception {
        // makeMember returns the member as JSON; only its consumerid is kept, to own the diary.
        String b = TestServer.start().store.makeMember("qq", "qq-social-b", 30).optString("consumerid");
        String essay = TestServer.start().store.makeDiary(b, "<p>今天去了海边</p>", "2");
        Host host = Host.loginMember("qq-social-a", "小安");
        // The query carries the diary id, so the launch screen opens that diary.
        host.open("OutLaunchActivity", "?essayid=" + essay + "&reftype=1").settle(3);
        // The diary's member menu offers following, and the header then opens the author's
        // profile.
        host.click("user_item_more").settle(2);
        host.click("tv_member_attention").settle(2);
        host.click("user_header").settle(3);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / UserDetailFgm") && host.screen().contains("今天去了海边"));
        clickItem(host, "lv_app_dynamic", 0);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / OwnerDiaryFgm") && host.screen().contains("今天去了海边"));
        // The same menu on the author's diary screen now blocks the author.
        host.click("user_item_more").settle(2);
        host.click("tv_member_shield").settle(2);
        // Three steps back lead to the index, whose mine tab the following steps use.
        host.back().back().back();
        clickOnMine(host, "lyo_user_attention");
        // The followed list shows a delete control, which proves the earlier follow reached it.
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MyAttentionFgm") && host.screen().contains("[tv_attention_delete]"));
        host.back();
        // The mine tab's top-bar icon opens the settings screen that later steps come back to.
        clickOnMine(host, "btn_app_topbar_right_ic1");
        host.click("tv_user_black").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MyAttentionByShieldFgm") && host.screen().contains("[iv_shield_more]"));
        // Unblocking empties the block list, so its more control disappears.
        host.click("iv_shield_more").click("tv_member_unshield").settle(2);
        assertTrue(host.screen(), !host.screen().contains("[iv_shield_more]"));

        // From the same settings: the feedback screen, the tip dialog (no WeChat: stays unpaid)
        host.back().click("tv_user_feed");
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MySettingFeedbackFgm"));
        // The top-bar text submits feedback while nothing has been typed.
        host.click("btn_app_topbar_right_txt");
        // an empty feedback is refused: the screen stays open
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MySettingFeedbackFgm"));
        host.back().click("tv_user_reward");
        assertTrue(host.screen(), host.screen().contains("[tv_reword_10]") && host.screen().contains("[lyo_pay]"));
        // Picks the tv_reword_10 option and pays; without WeChat the flow ends back on SettingFgm.
        host.click("tv_reword_10").click("lyo_pay").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / SettingFgm"));
        // closed unpaid, the dialog takes no later pay notice
        host.back().settle(1);
        // Posted straight onto EventBus for RewardDialog after it has closed; the toast checked
        // below must not carry the thanks text.
        EventBus.post(RewardDialog.class, "notify_pay");
        host.settle(1);
        assertTrue(FeedJobsTest.toast(), !FeedJobsTest.toast().contains("感谢"));

        // About, the founder page, sharing the app
        host.click("tv_user_about").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MySettingAboutAppFgm"));
        host.back().click("tv_user_talk").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / MyFounderFgm") && host.screen().contains("[iv_qr_code]"));
        host.back().click("tv_user_share").settle(1);
        assertTrue(host.screen(), host.screen().contains("[btn_app_share_wechat]"));
        // Sharing to WeChat from the share sheet ends with the success toast.
        host.click("btn_app_share_wechat").settle(1);
        assertTrue(host.screen(), host.screen().contains("toast: 分享成功"));
    }
}
