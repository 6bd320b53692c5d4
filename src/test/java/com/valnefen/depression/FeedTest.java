package com.valnefen.depression;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnefen.depression.activity.LoginActivity;
import com.valnefen.depression.entity.UserEntity;
import com.valnefen.depression.fragment.diary.DiaryFgm;
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.wasabeef.richeditor.RichEditor;
import view.CViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member publishes a diary, finds it on top of the diary feed, likes it and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** Logs in a member with a name, publishes the text with the first label and shows the diary tab. */
    private static Host publish(String text) throws Exception {
        TestServer.start().store.makeMember("sina", "YOUR_GUEST_ACCESS_TOKEN", 30);
        Host host = new Host().launch("MainActivity").settle(5);
        // a login stays restored for the next test in this JVM
        if (host.top() instanceof LoginActivity) {
            host.click("lyo_login_agreement").click("tv_visitant").settle(3);
        }
        // a member without a name is sent to the profile editor before publishing
        UserEntity.getLoginUser().put("name", "小林");
        host.click("iv_index_release").click("tv_release_recommend").settle(2);
        ((RichEditor) host.find("re_release")).setHtml("<p>" + text + "</p>");
        ((ViewGroup) host.find("ov_label")).getChildAt(0).performClick();
        host.click("btn_app_topbar_right_txt").settle(2);
        ((CViewPager) host.find("vp_index")).setCurrentItem(1);
        return host.settle(3);
    }

    /** The newest row of the diary tab. */
    private static View newestDiary(Host host) {
        for (Fragment index : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment tab : index.getChildFragmentManager().getFragments()) {
                if (tab instanceof DiaryFgm) return ((DiaryFgm) tab).homeRecycle.getChildAt(0);
            }
        }
        throw new AssertionError("no diary tab");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPublishedDiaryTopsTheFeedAndALikeCountsOnce() throws Exception {
        Host host = publish("今天去公园散步");
        View row = newestDiary(host);
        assertEquals("今天去公园散步", text(row, R.id.tv_diary_content).trim());
        assertEquals("0", text(row, R.id.tv_ss_like));
        row.findViewById(R.id.lyo_ss_like).performClick();
        host.settle(1);
        assertEquals("1", text(row, R.id.tv_ss_like));
        // a second tap takes the like back
        row.findViewById(R.id.lyo_ss_like).performClick();
        host.settle(1);
        assertEquals("0", text(row, R.id.tv_ss_like));
    }

    @Test
    public void aCommentOnTheDetailTopsItsListAndCount() throws Exception {
        Host host = publish("雨后的街道");
        newestDiary(host).findViewById(R.id.tv_diary_content).performClick();
        host.settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / " + NewDiaryDetailFgm.class.getSimpleName()));
        host.click("lyo_ss_eval").type("et_dialog_input", "我也想去").click("tv_input_finish").settle(2);
        String screen = host.screen();
        assertTrue(screen, screen.contains("小林\n  我也想去\n"));
        assertTrue(screen, screen.contains("评论 \n  1\n"));
    }
}
