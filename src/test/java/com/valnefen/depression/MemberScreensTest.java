/*
 * Robolectric tests that drive the app through Host as a logged-in member. loginMember signs in
 * through the splash, the agreement and the visitor entry and must end on IndexActivity. The tests
 * then switch index tabs, click publish entries, open screens in their own activity through
 * openFragmentActivity, or post requests with send. Screens are checked by finding their fragments
 * in the top activity's fragment manager and reading their views and binders. Each step that
 * starts work is followed by settle, which runs the main looper, launches newly started activities
 * and closes finished ones before the asserts read any state.
 */
package com.valnefen.depression;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.request.SimpleCallback;

import base.BaseActivity;

import bind.maker.ExecuteMaker;

import com.valnefen.depression.activity.IndexActivity;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;
import com.valnefen.depression.fragment.IndexV4Fgm;
import com.valnefen.depression.fragment.LeaveMsgBoardFgm;
import com.valnefen.depression.fragment.MessageFgm;
import com.valnefen.depression.fragment.MessageHomeFgm;
import com.valnefen.depression.fragment.RecordManageFgm;
import com.valnefen.depression.fragment.SecretFgm;
import com.valnefen.depression.fragment.diary.ActivityListFgm;
import com.valnefen.depression.fragment.diary.DiaryFgm;
import com.valnefen.depression.fragment.diary.NewDiaryFgmV3;
import com.valnefen.depression.fragment.group.GroupListFgm;
import com.valnefen.depression.fragment.home.DiaryHomeFgmV3;
import com.valnefen.depression.fragment.home.PrivateHomeFgmV4;
import com.valnefen.depression.fragment.home.QuestionsReleaseFgm;
import com.valnefen.depression.fragment.home.RecommendReleaseFgm;
import com.valnefen.depression.fragment.my.DynamicMessageFgm;
import com.valnefen.depression.fragment.my.MineUserDetailFgm;
import com.valnefen.depression.fragment.home.UserListFgm;
import com.valnefen.depression.fragment.my.ReceiveToPrivateFgmV5;
import com.valnefen.depression.fragment.recommend.RecommendFgm;

import net.NetResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import view.CFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A member's screens after login: the index tabs, the publish menu, messages, the board and letters. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    /** Logs in as the visitor, made a member on the server first (the membership check stays in force). */
    static Host loginMember() throws Exception {
        // The membership check stays in force, so the visitor's account is made a member on the
        // server store before the login that needs it.
        TestServer.start().store.makeMember("sina", "YOUR_GUEST_ACCESS_TOKEN", 30);
        // nobody logged in from an earlier test
        UserEntity.setLoginUserID("");
        SecurePreferences.instance.putEncrypted("loginid", "");
        // settle(4) gives the splash time to pass before the agreement view is looked up.
        Host host = new Host().launch("MainActivity").settle(4);
        host.click("lyo_login_agreement").click("tv_visitant").settle(2);
        // Fails here if the visitor login ends anywhere but the index, rather than in some later
        // step.
        assertTrue(host.top() instanceof IndexActivity);
        return host;
    }

    /**
     * Returns the first fragment of the type or a subclass among the activity's own support
     * fragments, without searching child fragments. It throws AssertionError naming the type, so a
     * missing screen fails the test.
     */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + activity);
    }

    /**
     * Turning fragments into their classes lets assertEquals compare the tab order.
     */
    private static List<Class<?>> classes(List<Fragment> fragments) {
        List<Class<?>> out = new ArrayList<>();
        for (Fragment f : fragments) out.add(f.getClass());
        return out;
    }

    /**
     * Opens the screen in its own activity from the current top one. settle(2) lets Host launch
     * that activity and push it, so host.top() becomes the new screen.
     */
    private static Host open(Host host, CFragment screen) throws Exception {
        ((BaseActivity) host.top()).openFragmentActivity(screen);
        return host.settle(2);
    }

    /** Posts a request as the logged-in user; gives its answer's redirectUrl (an insert's new id). */
    static String send(Host host, String api, JSONObject params) throws Exception {
        // A one-slot array lets the anonymous callback hand back the answer. It stays null if
        // onSuccess has not run within the one second of settle.
        String[] answer = new String[1];
        ExecuteMaker maker = new ExecuteMaker();
        maker.setPostName(api);
        // Each key of params becomes a request parameter with its value as given.
        for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            maker.putParam(key, params.get(key));
        }
        maker.setListener(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                // Calling super keeps SimpleCallback's own success handling before the redirectUrl
                // is taken.
                super.onSuccess(response);
                answer[0] = response.redirectUrl;
            }
        });
        maker.execute();
        // The request runs on its own thread, so settle gives it time to answer and the callback
        // time to run before the slot is read.
        host.settle(1);
        return answer[0];
    }

    @Test
    public void theIndexHoldsTheLiveScreensAsTabs() throws Exception {
        Host host = loginMember();
        IndexV4Fgm index = fragment(host.top(), IndexV4Fgm.class);
        List<Fragment> tabs = new ArrayList<>();
        // Collects the tab fragments from the adapter in page order.
        for (int i = 0; i < index.adapter.getCount(); i++) tabs.add(index.adapter.getItem(i));
        assertEquals(List.of(RecommendFgm.class, DiaryFgm.class, DiaryHomeFgmV3.class, GroupListFgm.class,
                SecretFgm.class, MessageHomeFgm.class, MineUserDetailFgm.class, UserListFgm.class), classes(tabs));
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab is shown in turn and given a second, so its own child screens are made
            // before they are checked.
            index.viewPager.setCurrentItem(i);
            host.settle(1);
        }
        // the diary home turned its card over and made its two tabs of diaries
        assertEquals(List.of(NewDiaryFgmV3.class, NewDiaryFgmV3.class), classes(tabs.get(2).getChildFragmentManager().getFragments()));
        // the message home holds the kinds of message and the private letters
        List<Class<?>> messages = classes(tabs.get(5).getChildFragmentManager().getFragments());
        assertTrue(messages.contains(MessageFgm.class) && messages.contains(PrivateHomeFgmV4.class));
    }

    @Test
    public void backOnALaterTabReturnsToTheFirst() throws Exception {
        Host host = loginMember();
        IndexV4Fgm index = fragment(host.top(), IndexV4Fgm.class);
        index.viewPager.setCurrentItem(3);
        // Back from tab 3 must return the pager to tab 0 and must not finish the index activity.
        host.settle(1).back();
        assertEquals(0, index.viewPager.getCurrentItem());
        assertFalse(host.top().isFinishing());
    }

    @Test
    public void thePublishMenuOpensEachWayToPublish() throws Exception {
        Host host = loginMember();
        String[] entries = {"tv_release_recommend", "tv_release_activity", "tv_release_question", "tv_release_record"};
        Class<?>[] screens = {RecommendReleaseFgm.class, ActivityListFgm.class, QuestionsReleaseFgm.class, RecordManageFgm.class};
        for (int i = 0; i < entries.length; i++) {
            // For each entry the publish menu is opened again, the entry is clicked and the screen
            // at the same index in screens is expected.
            host.click("iv_index_release").click(entries[i]).settle(1);
            // fragment() throws when the expected screen is absent, so this line is the check.
            fragment(host.top(), screens[i].asSubclass(Fragment.class));
            // Back must bring the index to the top again before the next entry is tried.
            host.back();
            assertTrue(host.top() instanceof IndexActivity);
        }
    }

    @Test
    public void aKindOfMessageOpensItsList() throws Exception {
        Host host = loginMember();
        // Page 5 is the message home in the tab order checked by the first test.
        fragment(host.top(), IndexV4Fgm.class).viewPager.setCurrentItem(5);
        host.settle(1).click("tv_msg_kind_leave").settle(1);
        DynamicMessageFgm list = fragment(host.top(), DynamicMessageFgm.class);
        // The leave kind gives the list it opens its api name, title and type string as the
        // fragment's data.
        assertEquals("api_msg_leave_list", list.getDataString("unique"));
        assertEquals("留言", list.getDataString("title"));
        assertEquals("60,61", list.getDataString("type"));
    }

    @Test
    public void aMessageLeftOnTheBoardShowsThereAndCanBeAnswered() throws Exception {
        Host host = loginMember();
        LeaveMsgBoardFgm board = new LeaveMsgBoardFgm();
        // A message typed and sent on the board appears at position 0 of the list.
        open(host, board).type("et_leave_input", "你好").click("tv_leave_send").settle(1);
        assertEquals("你好", board.recyclerView.getRecyclerBinder().getItem(0).optString("content"));
        // The new message's leaveid is what a reply to it must carry as replyid.
        String first = board.recyclerView.getRecyclerBinder().getItem(0).optString("leaveid");
        host.back();

        LeaveMsgBoardFgm replying = new LeaveMsgBoardFgm();
        // With isreply set, a tap on a message makes the next send answer it and puts "@" and the
        // author's name at the end of the input hint.
        replying.transferData("isreply", true);
        open(host, replying);
        // Item 0 is the message left above by the logged-in user, so the hint must end with that
        // user's name.
        replying.recyclerView.getChildAt(0).performClick();
        assertTrue(replying.inputEdit.getHint().toString().endsWith("@" + UserEntity.getLoginUserEntity().getName()));
        host.type("et_leave_input", "谢谢").click("tv_leave_send").settle(1);
        JSONObject reply = replying.recyclerView.getRecyclerBinder().getItem(0);
        assertEquals("谢谢", reply.optString("content"));
        assertEquals(first, reply.optString("replyid"));
        // the next message answers nobody
        host.type("et_leave_input", "晚安").click("tv_leave_send").settle(1);
        // After one reply is sent the reply target is cleared, so the next message has an empty
        // replyid.
        assertEquals("", replying.recyclerView.getRecyclerBinder().getItem(0).optString("replyid"));
    }

    @Test
    public void theLettersBetweenTwoUsersShowWhicheverOfThemIsGivenAsToid() throws Exception {
        Host host = loginMember();
        // The id is read after the login, which is what sets it.
        String me = UserEntity.getLoginUserID();
        // A second member to write to; the consumerid it gets from the store serves as the
        // letter's toid.
        String other = TestServer.start().store.makeMember("sina", "letter-friend", 30).optString("consumerid");
        send(host, "api_private_send_one_r", new JSONObject().put("toid", other).put("content", "见字如面"));
        // Each pair is (toid, fromid), so the letter must be the first item whichever of the two
        // users is given as toid.
        for (String[] ids : new String[][]{{other, me}, {me, other}}) {
            ReceiveToPrivateFgmV5 letters = new ReceiveToPrivateFgmV5();
            letters.transferData("toid", ids[0]);
            letters.transferData("fromid", ids[1]);
            open(host, letters);
            assertEquals("见字如面", letters.recordView.getRecyclerBinder().getItem(0).optString("content"));
            host.back();
        }
    }
}
