package com.valnefen.depression.jobs;

import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.entity.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Main;
import server.OtherMember;

import static com.valnefen.depression.jobs.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
/** Chat through the IM stand-in (C2CChatFgm, and SessionFgm as the message tab's conversation list). */
public class ChatJobsTest {

    @Before
    public void noLogin() {
        Screens.noLogin();
    }

    /** types a message into the open chat and sends it */
    private static Host say(Host host, String text) throws Exception {
        ViewGroup chat = (ViewGroup) view(host, "C2CChatFgm", "chat_layout");
        ViewGroup input = (ViewGroup) chat.getChildAt(chat.getChildCount() - 1);
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
        return host.settle(1);
    }

    /** the conversation list's rows on the message tab */
    private static ViewGroup sessions(Host host) {
        ViewGroup layout = (ViewGroup) view(host, "MessageFgm", "conversation_layout");
        return (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
    }

    /** a long press on a conversation, then a choice of its menu, confirmed */
    private static Host sessionMenu(Host host, int row, String choice) throws Exception {
        sessions(host).getChildAt(row).performLongClick();
        return host.settle(1).click(choice).click("btn_app_confirm");
    }

    /** another member's device sends a message through the IM */
    private static String sendAs(String from, String to, String text) {
        String me = TIMManager.getInstance().getLoginUser();
        String[] result = {"sent"};
        com.tencent.imsdk.TIMCallBack done = new com.tencent.imsdk.TIMCallBack() {
            public void onError(int code, String desc) { }
            public void onSuccess() { }
        };
        TIMManager.getInstance().login(from, "", done);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, to).sendMessage(new TIMMessage(text), new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) { result[0] = desc; }
            public void onSuccess(TIMMessage message) { }
        });
        TIMManager.getInstance().login(me, "", done);
        return result[0];
    }

    @Test
    public void chat() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-chat-b");
        other.post("api_private_user_create", "nickname", "远方", "identity", "＃抑郁症", "state", 100);
        String timB = other.me.optString("tim_identifier");
        Host host = LetterJobsTest.privateHome("qq-chat-a", "小甲");
        String timA = TIMManager.getInstance().getLoginUser();

        // a chat needs a chat nickname first; then the chat opens and a message sent shows in it
        clickRow(host, "AnonymousFgmV4", "rv_anonymity", 0);
        host.type("et_dialog_msg", "夜行者").click("btn_app_confirm");
        say(host, "你好呀");
        assertTrue(texts(host, "C2CChatFgm").contains("你好呀"));
        host.back();

        // the conversation is in the list; the other side's answer comes into it and into the chat
        ((ViewPager) view(host, "MessageHomeFgm", "vp_index")).setCurrentItem(0);
        host.settle(1);
        assertTrue(texts(host, "MessageFgm").contains("你好呀"));
        sendAs(timB, timA, "你也好");
        host.settle(1);
        assertTrue(texts(host, "MessageFgm").contains("你也好"));
        sessions(host).getChildAt(0).performClick();
        host.settle(2);
        assertTrue(texts(host, "C2CChatFgm").contains("你好呀\n你也好"));
        host.back();

        // deleted from the list, the conversation goes; blocked, the other side can't write again
        sessionMenu(host, 0, "tv_session_delete");
        assertEquals(0, sessions(host).getChildCount());
        assertTrue(TIMManager.getInstance().getConversationList().isEmpty());
        sendAs(timB, timA, "还在吗");
        host.settle(1);
        assertTrue(texts(host, "MessageFgm").contains("还在吗"));
        sessionMenu(host, 0, "tv_session_black");
        assertEquals(0, sessions(host).getChildCount());
        assertFalse(sendAs(timB, timA, "在吗？").equals("sent"));
    }

    @Test
    public void chatMenuAndAvatars() throws Exception {
        Main server = TestServer.start();
        OtherMember other = new OtherMember(server, "qq-chat-d");
        other.post("api_private_user_create", "nickname", "山那边", "identity", "＃焦虑症", "state", 100);
        String timB = other.me.optString("tim_identifier");
        Host host = LetterJobsTest.privateHome("qq-chat-c", "小丙");
        sendAs(timB, TIMManager.getInstance().getLoginUser(), "在吗");

        // with recording allowed the chat asks nothing and opens
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        clickRow(host, "AnonymousFgmV4", "rv_anonymity", 0);
        host.type("et_dialog_msg", "夜行者").click("btn_app_confirm");
        say(host, "在的");

        // the other side's avatar opens their page (they let it be seen); my own, my anonymous identity
        ViewGroup messages = (ViewGroup) ((ViewGroup) ((ViewGroup) view(host, "C2CChatFgm", "chat_layout")).getChildAt(1)).getChildAt(0);
        ((ViewGroup) messages.getChildAt(0)).getChildAt(0).performClick();
        host.settle(2);
        assertEquals(other.id(), ((com.valnefen.depression.fragment.UserDetailFgm) fragment(host, "UserDetailFgm")).getOwnerId());
        host.back();
        ((ViewGroup) messages.getChildAt(1)).getChildAt(1).performClick();
        host.settle(2);
        fragment(host, "AnonymousInfoFgm");
        host.back();

        // the chat's menu: collect the other user, then block them, which closes the chat
        click(host, "C2CChatFgm", "btn_app_topbar_right_ic1");
        host.click("tv_session_add").click("btn_app_confirm");
        String collected = new OtherMember(server, "qq-chat-c").post("api_private_collect_list").toString();
        assertTrue(collected, collected.contains("山那边"));
        click(host, "C2CChatFgm", "btn_app_topbar_right_ic1");
        host.click("tv_session_black").click("btn_app_confirm");
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        assertFalse(sendAs(timB, TIMManager.getInstance().getLoginUser(), "在吗？").equals("sent"));
    }

    @Test
    public void aChatNeedsAChatNicknameFirst() throws Exception {
        Main server = TestServer.start();
        new OtherMember(server, "qq-chat-f").post("api_private_user_create", "nickname", "北方", "identity", "＃双相", "state", 100);
        OtherMember self = new OtherMember(server, "qq-chat-e");
        self.post("api_consumer_update", "avatar", "http://127.0.0.1:" + server.port() + "/me.png");
        Host host = LetterJobsTest.privateHome("qq-chat-e", "小戊");

        // an empty nickname: a notice, the dialog stays and no chat opens
        clickRow(host, "AnonymousFgmV4", "rv_anonymity", 0);
        host.type("et_dialog_msg", "").click("btn_app_confirm");
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        host.find("et_dialog_msg");

        // my own name as the chat nickname takes my avatar along
        host.type("et_dialog_msg", "小戊").click("btn_app_confirm");
        fragment(host, "C2CChatFgm");
        JSONObject mine = self.post("api_private_user_info_v5", "tim_identifier", self.me.optString("tim_identifier")).optJSONArray("data").optJSONObject(0);
        assertTrue(mine.toString(), mine.optString("image").endsWith("/me.png"));
    }
}
