/*
 * Exercises the anonymous letters part of the message tab: the anonymous identity form, the
 * category filter and collecting users, reading and replying to letters, the letter conversation
 * and its menu, refusing a sender, and writing again from one's own letter. Each test starts the
 * test server and drives the app from privateHome, which opens message page 5 and then the inner
 * pager's private page. Most tests first let another member create an anonymous profile and
 * letters through direct API posts. Outcomes are checked on screen with texts and view, and on the
 * server by posting as either member through OtherMember.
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

import org.json.JSONObject;

import server.Main;
import server.OtherMember;

import static com.valnefen.depression.jobs.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterJobsTest {

    @Before
    public void noLogin() {
        Screens.noLogin();
    }

    /** logs in, opens the message tab and its private page */
    static Host privateHome(String qqId, String name) throws Exception {
        Host host = Host.loginMember(qqId, name);
        ((ViewPager) host.find("vp_index")).setCurrentItem(5);
        host.settle(1);
        ((ViewPager) view(host, "MessageHomeFgm", "vp_index")).setCurrentItem(1);
        return host.settle(2);
    }

    @Test
    public void anonymousLetters() throws Exception {
        OtherMember other = new OtherMember(TestServer.start(), "qq-letter-b");
        // The same nickname, identity and state 100 pattern sets up the other member's anonymous
        // profile in the other tests too.
        other.post("api_private_user_create", "nickname", "远方来信", "identity", "＃抑郁症", "state", 100);
        Host host = privateHome("qq-letter-a", "小甲");
        // The other member's profile is listed on the private page before any category filter is
        // chosen.
        assertTrue(texts(host, "AnonymousFgmV4").contains("远方来信"));

        // my anonymous identity: a preset avatar, a nickname, an identity
        click(host, "MessageHomeFgm", "btn_app_topbar_right_ic1");
        // Opens the avatar choices and takes the first row, a preset, which the server list below
        // must show as avatar1.png.
        click(host, "AnonymousInfoFgm", "lyo_anonymous_avatar");
        clickRow(host, "lv_app", 0);
        type(host, "AnonymousInfoFgm", "et_anonymous_nick", "夜里的灯");
        pick(host, "AnonymousInfoFgm", "ov_label", "＃焦虑症");
        click(host, "AnonymousInfoFgm", "btn_app_topbar_right_txt");
        // A successful save closes the identity form and leaves the index activity on top.
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        // Read as the other member, so the list includes this member's newly saved identity.
        String users = other.post("api_private_user_list_v4").toString();
        assertTrue(users, users.contains("夜里的灯") && users.contains("＃焦虑症") && users.contains("avatar1.png"));

        // the category filter, then collecting the other user
        click(host, "PrivateHomeFgmV4", "iv_private_menu");
        // Filtering by a different category hides the other member, whose identity is ＃抑郁症;
        // choosing that category brings them back.
        pick(host, "lv_app", "＃双相");
        assertFalse(texts(host, "AnonymousFgmV4").contains("远方来信"));
        click(host, "PrivateHomeFgmV4", "iv_private_menu");
        pick(host, "lv_app", "＃抑郁症");
        assertTrue(texts(host, "AnonymousFgmV4").contains("远方来信"));
        // A long press on the first row asks to collect that user; once confirmed, the row's
        // collect icon is selected.
        longClickRow(host, "AnonymousFgmV4", "rv_anonymity", 0);
        host.click("btn_app_confirm");
        assertTrue(view(host, "AnonymousFgmV4", "iv_private_collect").isSelected());
        click(host, "PrivateHomeFgmV4", "lyo_private_often");
        // the collected list loads when it is made: pulled down, it loads again
        ((view.CRecyclerView) view(host, "AnonymousCollectFgm", "rv_anonymity")).getRecyclerBinder().loadNew();
        // settle(2) lets the reload finish before the collected list's texts are read.
        host.settle(2);
        assertTrue(texts(host, "AnonymousCollectFgm").contains("远方来信"));
        // a long press there takes them off again
        longClickRow(host, "AnonymousCollectFgm", "rv_anonymity", 0);
        host.click("btn_app_confirm");
        // A fresh OtherMember on this member's own QQ id reads the server's collect list, which
        // must now be empty.
        assertEquals(0, new OtherMember(TestServer.start(), "qq-letter-a").post("api_private_collect_list").optJSONArray("data").length());

        // a letter comes in: my inbox, the letters from that sender, reading one and replying
        String me = new OtherMember(TestServer.start(), "qq-letter-a").id();
        other.post("api_private_create", "toid", me, "content", "你好，陌生人", "nickname", "远方来信");
        click(host, "MessageHomeFgm", "btn_app_topbar_right_ic1");
        // lyo_info_reply on the identity form opens the inbox of received letters.
        click(host, "AnonymousInfoFgm", "lyo_info_reply");
        assertTrue(texts(host, "ReceivePrivateFgm").contains("你好，陌生人"));
        // The first row picks the sender; the next screen's first row is that sender's letter.
        clickRow(host, "ReceivePrivateFgm", "lv_app", 0);
        clickRow(host, "ReceiveToPrivateFgm", "lv_app", 0);
        assertTrue(texts(host, "AnonymousDetailsFgm").contains("你好，陌生人"));
        type(host, "AnonymousDetailsFgm", "et_private_reply", "你好，谢谢来信");
        click(host, "AnonymousDetailsFgm", "btn_app_topbar_right_txt");
        // Queries the letters the other member received from this member, which must include the
        // typed reply.
        String received = other.post("api_private_list_receive_v2", "toid", other.id(), "fromid", me).toString();
        assertTrue(received, received.contains("你好，谢谢来信"));
    }

    @Test
    public void letterConversation() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-talk-b");
        other.post("api_private_user_create", "nickname", "寄信人", "identity", "＃双相", "state", 100);
        Host host = privateHome("qq-talk-a", "小甲");
        String me = new OtherMember(server, "qq-talk-a").id();
        other.post("api_private_send_one_r", "toid", me, "fromid", other.id(), "content", "交换一个秘密吧");

        // the letters notice opens the conversation with that user; an answer goes back
        ((ViewPager) view(host, "MessageHomeFgm", "vp_index")).setCurrentItem(0);
        click(host, "MessageFgm", "tv_msg_kind_private");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        assertTrue(texts(host, "CommunicationFgm").contains("交换一个秘密吧"));
        type(host, "CommunicationFgm", "et_private_input", "好呀，我先说");
        click(host, "CommunicationFgm", "tv_input_finish");
        assertTrue(texts(host, "CommunicationFgm").contains("好呀，我先说"));
        // The server's conversation list for this member must hold the answer typed on screen.
        String letters = other.post("api_private_communication_list", "toid", me).toString();
        assertTrue(letters, letters.contains("好呀，我先说"));
    }

    @Test
    public void refusingTheSenderOfALetter() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-refuse-b");
        other.post("api_private_user_create", "nickname", "夜归人", "identity", "＃抑郁症", "state", 100);
        Host host = privateHome("qq-refuse-a", "小甲");
        String me = new OtherMember(server, "qq-refuse-a").id();
        other.post("api_private_create", "toid", me, "content", "第一封信", "nickname", "夜归人");
        click(host, "MessageHomeFgm", "btn_app_topbar_right_ic1");
        click(host, "AnonymousInfoFgm", "lyo_info_reply");
        clickRow(host, "ReceivePrivateFgm", "lv_app", 0);
        clickRow(host, "ReceiveToPrivateFgm", "lv_app", 0);

        // an empty reply is not sent
        click(host, "AnonymousDetailsFgm", "btn_app_topbar_right_txt");
        // The other member's received letters from this member come back as an empty data array.
        assertEquals(0, other.post("api_private_list_receive_v2", "toid", other.id(), "fromid", me).optJSONArray("data").length());

        // refused, the sender can't write again and the reply box goes; refused again, it is lifted
        click(host, "AnonymousDetailsFgm", "tv_refuse");
        host.click("btn_app_confirm");
        assertEquals(android.view.View.GONE, view(host, "AnonymousDetailsFgm", "lyo_private_reply").getVisibility());
        assertEquals("对方已拒收你的消息", other.post("api_private_create", "toid", me, "content", "第二封").optString("msg"));
        click(host, "AnonymousDetailsFgm", "tv_refuse");
        assertEquals(android.view.View.VISIBLE, view(host, "AnonymousDetailsFgm", "lyo_private_reply").getVisibility());
        assertEquals(1, other.post("api_private_create", "toid", me, "content", "第二封").optInt("state"));
    }

    /** the conversation's menu, one of its choices, and the confirmation when one is asked */
    private static Host menu(Host host, String choice, boolean confirm) throws Exception {
        click(host, "CommunicationFgm", "btn_app_topbar_right_ic1");
        host.click(choice);
        return confirm ? host.click("btn_app_confirm") : host;
    }

    @Test
    public void conversationMenu() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-menu-b");
        other.post("api_private_user_create", "nickname", "寄信人", "identity", "＃双相", "state", 100);
        Host host = privateHome("qq-menu-a", "小甲");
        OtherMember self = new OtherMember(server, "qq-menu-a");
        String me = self.id();
        other.post("api_private_send_one_r", "toid", me, "content", "交换一个秘密吧");
        ((ViewPager) view(host, "MessageHomeFgm", "vp_index")).setCurrentItem(0);
        click(host, "MessageFgm", "tv_msg_kind_private");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);

        // nothing typed, nothing sent
        click(host, "CommunicationFgm", "tv_input_finish");
        // Only the opening letter is on the server, so the empty send reached nothing.
        assertEquals(1, other.post("api_private_communication_list", "toid", me).optJSONArray("data").length());

        // the letters a day: 0 is refused with a notice, 3 is kept
        menu(host, "tv_session_set", false).type("et_dialog_msg", "0").click("btn_app_confirm");
        // This member's profile is looked up by its tim_identifier, taken from self.me.
        String mine = "tim_identifier";
        // private_times still reads 5 after the refused 0, so the stored value is unchanged until
        // 3 is accepted.
        assertEquals(5, self.post("api_private_user_info_v5", mine, self.me.optString(mine)).optJSONArray("data").optJSONObject(0).optInt("private_times"));
        host.type("et_dialog_msg", "3").click("btn_app_confirm");
        assertEquals(3, self.post("api_private_user_info_v5", mine, self.me.optString(mine)).optJSONArray("data").optJSONObject(0).optInt("private_times"));

        // refusing the other's letters, then taking them again
        menu(host, "tv_session_accept", true);
        // While refused, a send comes back with the refusal message; choosing the item again,
        // unconfirmed, lifts it and the send returns state 1.
        assertEquals("对方已拒收你的消息", other.post("api_private_send_one_r", "toid", me, "content", "在吗").optString("msg"));
        menu(host, "tv_session_accept", false);
        assertEquals(1, other.post("api_private_send_one_r", "toid", me, "content", "在吗").optInt("state"));

        // leaving the exchange: no letters come; blocking clears the letters between us
        menu(host, "tv_session_delete", true);
        assertEquals("对方已关闭秘密交换", other.post("api_private_send_one_r", "toid", me, "content", "还在吗").optString("msg"));
        // After blocking, even the opening letter is gone from the conversation list.
        menu(host, "tv_session_black", true);
        assertEquals(0, other.post("api_private_communication_list", "toid", me).optJSONArray("data").length());
    }

    @Test
    public void anonymousIdentityWithAPickedPicture() throws Exception {
        Main server = TestServer.start();
        Host host = privateHome("qq-picture-a", "小甲");
        click(host, "MessageHomeFgm", "btn_app_topbar_right_ic1");
        type(host, "AnonymousInfoFgm", "et_anonymous_nick", "画中人");

        // no identity chosen: a notice, nothing saved
        click(host, "AnonymousInfoFgm", "btn_app_topbar_right_txt");
        // Looks the form up again, the test's check that it is still showing after the refused
        // save.
        fragment(host, "AnonymousInfoFgm");

        // the last choice of the avatar list opens the gallery; the picture is uploaded when saved
        click(host, "AnonymousInfoFgm", "lyo_anonymous_avatar");
        // Clicks row size() - 1, the last avatar choice; with five entries, for example, that is
        // row 4.
        clickRow(host, "lv_app", ((view.CRecyclerView) host.find("lv_app")).getRecyclerBinder().getAdapter().size() - 1);
        // FeedJobsTest.pickInGallery answers the gallery request that the last choice opens.
        FeedJobsTest.pickInGallery(host);
        pick(host, "AnonymousInfoFgm", "ov_label", "＃焦虑症");
        click(host, "AnonymousInfoFgm", "btn_app_topbar_right_txt");
        // settle(2) gives the upload and the save time to finish before the top activity is
        // checked.
        host.settle(2);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        OtherMember self = new OtherMember(server, "qq-picture-a");
        JSONObject mine = self.post("api_private_user_info_v5", "tim_identifier", self.me.optString("tim_identifier")).optJSONArray("data").optJSONObject(0);
        // The saved image must be an http URL containing private, unlike the preset avatar1.png
        // name of the first test.
        assertTrue(mine.toString(), mine.optString("nickname").equals("画中人") && mine.optString("image").startsWith("http") && mine.optString("image").contains("private"));
    }

    @Test
    public void writingAnotherLetterFromMine() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-write-b");
        other.post("api_private_user_create", "nickname", "旅人", "identity", "＃抑郁症", "state", 100);
        Host host = privateHome("qq-write-a", "小甲");
        OtherMember self = new OtherMember(server, "qq-write-a");
        // The other member's letter id is kept so this member's reply can name it as replyid.
        String letter = other.post("api_private_create", "toid", self.id(), "content", "你好", "nickname", "旅人").optJSONArray("data").optJSONObject(0).optString("privateid");
        self.post("api_private_reply", "toid", other.id(), "replyid", letter, "content", "你也好");

        // the letters between us from the letter's notice; my own letter opens with a pen to write again
        ((ViewPager) view(host, "MessageHomeFgm", "vp_index")).setCurrentItem(0);
        click(host, "MessageFgm", "tv_msg_kind_private");
        clickRow(host, "DynamicMessageFgm", "lv_app", 0);
        // The first row is expected to be this member's own reply, which holds the write-again
        // button used next.
        clickRow(host, "ReceiveToPrivateFgmV5", "lv_app", 0);
        click(host, "AnonymousDetailsFgm", "btn_app_topbar_right_ic1");
        type(host, "AnonymousSendFgm", "et_private_nick", "小夜");
        type(host, "AnonymousSendFgm", "textEditText", "又想起你");
        click(host, "AnonymousSendFgm", "btn_app_topbar_right_txt");
        String received = other.post("api_private_list_receive_v2", "toid", other.id(), "fromid", self.id()).toString();
        // The new letter must carry both the typed text and the nickname typed in the send form.
        assertTrue(received, received.contains("又想起你") && received.contains("小夜"));
    }
}
