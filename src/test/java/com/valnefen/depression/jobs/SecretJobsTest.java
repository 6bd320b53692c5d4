/*
 * Job tests for the secret tab, each run as a signed-in member through Host and Screens against
 * TestServer, with OtherMember posting as a second account. Secrets are created on the server
 * before the member signs in. The tests then read, comment on, delete and hide them in the UI, and
 * query the server's own lists where the screen alone cannot show the outcome.
 */
package com.valnefen.depression.jobs;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OtherMember;

import static com.valnefen.depression.jobs.FeedJobsTest.tab;
import static com.valnefen.depression.jobs.FeedJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Secret posts ("树洞"), from the index's secret tab. */
@RunWith(RobolectricTestRunner.class)
public class SecretJobsTest {
    /**
     * Tab index passed to FeedJobsTest.tab.
     */
    static final int SECRET_TAB = 4;

    @Before
    public void noLogin() {
        // Reuses GroupJobsTest's per-test setup before each test here.
        new GroupJobsTest().noLogin();
    }

    /** another member, named, posts a secret from their own device */
    static OtherMember secretBy(String qqId, String name, String content) throws Exception {
        OtherMember other = new OtherMember(TestServer.start(), qqId);
        // The name is set before the secret is posted, so the list shows the secret under that
        // name.
        other.post("api_consumer_update", "name", name);
        other.post("api_question_create", "content", content);
        return other;
    }

    @Test
    public void aMemberReadsAnotherMembersSecretCommentsOnItAndDeletesTheComment() throws Exception {
        OtherMember other = secretBy("qq-secret-b", "树洞主人", "<p>其实我一直很怕黑</p>");
        Host host = Host.loginMember("qq-secret-a", "小柚");
        tab(host, SECRET_TAB);
        String list = Screens.texts(host, "SecretFgm");
        assertTrue(list, list.contains("树洞主人") && list.contains("其实我一直很怕黑"));

        // Row 0 is the first laid-out row of the secret list.
        Screens.clickRow(host, "SecretFgm", "lv_app", 0);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / SecretDetailFgm") && host.screen().contains("树洞主人"));
        host.click("lyo_ss_eval");
        host.type("et_dialog_input", "抱抱你，我也怕");
        host.click("tv_input_finish").settle(2);
        assertTrue(host.screen(), host.screen().contains("抱抱你，我也怕"));
        // the owner was told
        JSONObject told = other.post("api_msg_secret_list").optJSONArray("data").optJSONObject(0);
        assertEquals("抱抱你，我也怕", told.optString("content"));

        // Long-pressing the first comment row asks for confirmation, and confirming removes the
        // comment from the detail screen.
        Screens.longClickRow(host, "SecretDetailFgm", "rv_eval", 0);
        host.click("btn_app_confirm").settle(2);
        assertFalse(host.screen(), host.screen().contains("抱抱你，我也怕"));
    }

    @Test
    public void onOwnSecretACommentIsRefusedAndTheSecretCanBeDeleted() throws Exception {
        // posted from the member's other device before this one signs in
        secretBy("qq-secret-c", "小橙", "<p>不想让人知道的事</p>");
        // Same QQ id as the poster, so the signed-in member owns the secret.
        Host host = Host.loginMember("qq-secret-c", "小橙");
        tab(host, SECRET_TAB);
        Screens.pick(host, "SecretFgm", "lv_app", "不想让人知道的事");
        host.click("lyo_ss_eval");
        // Both halves are needed: the refusal toast appears, and no input field shows up in the
        // screen dump.
        assertTrue(host.screen(), host.screen().contains("toast: 不能回复自己哦！") && !host.screen().contains("[et_dialog_input"));

        host.click("tv_detail_delete").click("btn_app_confirm").settle(2);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        // A fresh OtherMember for the same id reads the server's secret list, so the check does
        // not rest on what the app displays.
        assertFalse(new OtherMember(TestServer.start(), "qq-secret-c").post("api_secret_list").toString().contains("不想让人知道的事"));
    }

    @Test
    public void blockingAnAuthorFromTheListHidesTheirSecrets() throws Exception {
        secretBy("qq-secret-e", "吵闹的人", "<p>我要刷屏</p>");
        Host host = Host.loginMember("qq-secret-d", "小桃");
        tab(host, SECRET_TAB);
        assertTrue(Screens.texts(host, "SecretFgm").contains("我要刷屏"));
        // Clicking the row's more entry opens the member menu for that secret's author.
        Screens.pick(host, "SecretFgm", "lv_app", "更多");
        host.click("tv_member_shield").settle(2);
        // After blocking, none of the author's secret text is left in the list.
        assertFalse(Screens.texts(host, "SecretFgm"), Screens.texts(host, "SecretFgm").contains("我要刷屏"));
    }
}
