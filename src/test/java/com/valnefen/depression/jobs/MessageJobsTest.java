/*
 * Drives the message tab of the index, pager page 5, using notices that another member creates
 * through the API. It covers follow notices with mark-read and delete, system messages and
 * rejecting their kind, the message board, and opening what each kind of notice points to. Each
 * test logs in through messages and has a second OtherMember act on this member's server id. It
 * then checks both the lists on screen and the server's lists fetched as this member.
 */
package com.valnefen.depression.jobs;

import androidx.viewpager.widget.ViewPager;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.entity.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Main;
import server.OtherMember;

import static com.valnefen.depression.jobs.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void noLogin() {
        Screens.noLogin();
    }

    /**
     * Logs in and selects page 5 of vp_index, the message tab, settling once so its fragments
     * exist.
     */
    static Host messages(String qqId, String name) throws Exception {
        Host host = Host.loginMember(qqId, name);
        ((ViewPager) host.find("vp_index")).setCurrentItem(5);
        return host.settle(1);
    }

    @Test
    public void notificationsAndSystemMessages() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-msg-b");
        String qqIdA = "qq-msg-a";
        Host host = messages(qqIdA, "小甲");
        String me = new OtherMember(server, qqIdA).id();
        other.post("api_relation_attention_v4", "consumerid", me);
        OtherMember.systemMessage(server, me, "<p>欢迎来到这里</p>", 1);

        // a follow another member made: the list of its kind, all marked read, the read ones deleted
        click(host, "MessageFgm", "tv_msg_kind_attention");
        // Exactly one follow notice, the one the other member's follow made.
        assertEquals(1, list(host, "DynamicMessageFgm", "lv_app").getAdapter().getItemCount());
        click(host, "DynamicMessageFgm", "btn_app_topbar_right_ic1");
        // Marks all read, then deletes read ones; since every notice was read, the list empties
        // both on screen and on the server.
        host.click("tv_msg_read").click("btn_app_confirm");
        click(host, "DynamicMessageFgm", "btn_app_topbar_right_ic1");
        host.click("tv_msg_delete").click("btn_app_confirm");
        assertEquals(0, list(host, "DynamicMessageFgm", "lv_app").getAdapter().getItemCount());
        assertTrue(new OtherMember(server, "qq-msg-a").post("api_msg_attention_list").optJSONArray("data").length() == 0);
        host.back();

        // a system message: opened it is read, and its kind can be rejected
        click(host, "MessageFgm", "tv_msg_kind_system");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        click(host, "SystemMsgFgm", "btn_app_topbar_right_ic1");
        // After the kind is rejected, the opened message reads state 100, and a system message
        // sent afterwards leaves the list at one entry.
        host.click("tv_msg_reject").click("btn_app_confirm");
        OtherMember self = new OtherMember(server, "qq-msg-a");
        assertEquals(100, self.post("api_sys_msg_list").optJSONArray("data").optJSONObject(0).optInt("state"));
        OtherMember.systemMessage(server, me, "<p>又一条</p>", 1);
        assertEquals(1, self.post("api_sys_msg_list").optJSONArray("data").length());
    }

    @Test
    public void messageBoard() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-board-b");
        String qqIdA = "qq-board-a";
        Host host = messages(qqIdA, "小甲");
        String me = new OtherMember(server, qqIdA).id();
        other.post("api_leave_create", "ownerid", me, "content", "路过，留个言");

        // my board from my home page
        ((ViewPager) host.find("vp_index")).setCurrentItem(6);
        host.settle(1);
        click(host, "MineUserDetailFgm", "lyo_user_leave");
        assertTrue(texts(host, "LeaveMsgBoardFgm").contains("路过，留个言"));
        host.back();

        // the board message's notice opens the board to reply
        ((ViewPager) host.find("vp_index")).setCurrentItem(5);
        host.settle(1);
        click(host, "MessageFgm", "tv_msg_kind_leave");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        // Clicking the board row opens its reply box for the input below.
        clickRow(host, "LeaveMsgBoardFgm", "lv_app", 0);
        type(host, "LeaveMsgBoardFgm", "et_leave_input", "谢谢你");
        click(host, "LeaveMsgBoardFgm", "tv_leave_send");
        assertTrue(texts(host, "LeaveMsgBoardFgm").contains("谢谢你"));
        // The reply shows up in the other member's board notices.
        assertTrue(other.post("api_msg_leave_list").toString().contains("谢谢你"));
    }

    @Test
    public void openingWhatAMessageIsAbout() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-open-b");
        other.post("api_private_user_create", "nickname", "路人", "identity", "＃抑郁症", "state", 100);
        Host host = messages("qq-open-a", "小甲");
        OtherMember self = new OtherMember(server, "qq-open-a");
        String me = self.id();
        // makeDiary creates a diary for this member in the server store; its id is the essay the
        // other member comments on.
        other.post("api_eval_create", "essayid", server.store.makeDiary(me, "今天有点累", ""), "content", "抱抱你");
        other.post("api_private_create", "toid", me, "content", "见字如面", "nickname", "路人");
        // The new secret's id is returned under essayid and passed as secretid.
        String secret = self.post("api_question_create", "content", "一个秘密").optJSONArray("data").optJSONObject(0).optString("essayid");
        other.post("api_secret_eval_create", "secretid", secret, "content", "我懂");

        // a comment opens the diary and is read; its sender's avatar opens their page; a long press deletes it
        click(host, "MessageFgm", "tv_msg_kind_essay");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        assertTrue(texts(host, "NewDiaryDetailFgm").contains("抱抱你"));
        host.back();
        // Opening the comment marks its notice state 100 on the server.
        assertEquals(100, self.post("api_msg_essay_list").optJSONArray("data").optJSONObject(0).optInt("state"));
        // The avatar inside the first row is found by id name and clicked, opening the sender's
        // page.
        list(host, "DynamicMessageFgm", "lv_app").getChildAt(0).findViewById(id("user_ig")).performClick();
        host.settle(2);
        assertEquals(other.id(), ((com.valnefen.depression.fragment.UserDetailFgm) fragment(host, "UserDetailFgm")).getOwnerId());
        host.back();
        longClickRow(host, "DynamicMessageFgm", "lv_app", 0);
        host.click("btn_app_confirm");
        assertEquals(0, self.post("api_msg_essay_list").optJSONArray("data").length());
        host.back();

        // a letter opens the letters from its sender; all of that kind deleted
        click(host, "MessageFgm", "tv_msg_kind_private");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        assertTrue(texts(host, "ReceiveToPrivateFgmV5").contains("见字如面"));
        host.back();
        click(host, "DynamicMessageFgm", "btn_app_topbar_right_ic1");
        host.click("tv_msg_delete_all").click("btn_app_confirm");
        assertEquals(0, list(host, "DynamicMessageFgm", "lv_app").getAdapter().getItemCount());
        host.back();

        // a reply to my secret opens the secret's talk
        click(host, "MessageFgm", "tv_msg_kind_secret");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        assertTrue(texts(host, "SecretDetailFgm").contains("我懂"));
    }

    private static int id(String name) {
        // Resolves an id name in the app's package through Resources.getIdentifier; an unknown
        // name gives 0.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.valnefen.depression");
    }
}
