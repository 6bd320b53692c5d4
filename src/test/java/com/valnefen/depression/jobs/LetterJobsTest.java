package com.valnefen.depression.jobs;

import androidx.viewpager.widget.ViewPager;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OtherMember;

import static com.valnefen.depression.jobs.Screens.*;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterJobsTest {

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
        other.post("api_private_user_create", "nickname", "远方来信", "identity", "＃全部", "state", 100);
        Host host = privateHome("qq-letter-a", "小甲");
        System.out.println("=== PRIVATE HOME\n" + texts(host, "AnonymousFgmV4") + list(host, "AnonymousFgmV4", "rv_anonymity").getAdapter().getItemCount());
        click(host, "MessageHomeFgm", "btn_app_topbar_right_ic1");
        System.out.println("=== INFO\n" + host.screen());
        type(host, "AnonymousInfoFgm", "et_anonymous_nick", "夜里的灯");
        pick(host, "AnonymousInfoFgm", "ov_label", "＃焦虑症");
        click(host, "AnonymousInfoFgm", "btn_app_topbar_right_txt");
        System.out.println("=== SAVED\n" + host.screen());
        String me = com.valnefen.depression.entity.UserEntity.getLoginUserID();
        System.out.println("letter: " + other.post("api_private_create", "toid", me, "content", "你好，陌生人", "nickname", "远方来信"));
        click(host, "AnonymousInfoFgm", "lyo_info_reply");
        System.out.println("=== FROM\n" + host.screen());
        System.out.println("rows " + list(host, "ReceivePrivateFgm", "lv_app").getAdapter().getItemCount() + " children " + list(host, "ReceivePrivateFgm", "lv_app").getChildCount());
        clickRow(host, "ReceivePrivateFgm", "lv_app", 0);
        System.out.println("=== TO\n" + host.screen());
        clickRow(host, "ReceiveToPrivateFgm", "lv_app", 0);
        System.out.println("=== DETAIL\n" + host.screen());
        type(host, "AnonymousDetailsFgm", "et_private_reply", "你好，谢谢来信");
        click(host, "AnonymousDetailsFgm", "btn_app_topbar_right_txt");
        System.out.println("=== REPLIED\n" + host.screen());
        System.out.println("B's letters: " + other.post("api_private_list_receive_v2", "toid", other.id(), "fromid", me));
    }
}
