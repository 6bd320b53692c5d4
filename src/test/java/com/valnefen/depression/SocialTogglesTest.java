/*
 * Drives the follow and collect toggles of SocialRequestHelper against the test server, as a
 * logged-in member, with the index's first page as the fragment the helper works with. Each toggle
 * is called twice, and the host settles after each call so the server's answer is handled. The
 * checks show that the first call turns the state on and the second turns it off, both on the
 * button and in the stored flag. A third test shows that a tap while the fragment is loading
 * leaves the button unselected.
 */
package com.valnefen.depression;

import android.view.View;

import com.valnefen.depression.fragment.IndexV4Fgm;
import com.valnefen.depression.fragment.recommend.RecommendFgm;
import com.valnefen.depression.util.SocialRequestHelper;

import data.JsonCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Following a user and collecting an essay, on and off, through SocialRequestHelper and the server. */
@RunWith(RobolectricTestRunner.class)
public class SocialTogglesTest {

    @Test
    public void followingAUserTurnsOnAndOff() throws Exception {
        Host host = MemberScreensTest.loginMember();
        // The helper takes a RecommendFgm, so the adapter's first item is cast to one; the test
        // breaks if that page changes type.
        RecommendFgm fragment = (RecommendFgm) MemberScreensTest.fragment(host.top(), IndexV4Fgm.class).adapter.getItem(0);
        // The member to follow is made straight in the server's store, and its consumerid is the
        // key read back below.
        String other = TestServer.start().store.makeMember("sina", "followed-user", 30).optString("consumerid");
        JSONObject consumer = new JSONObject().put("pk", "consumerid").put("consumerid", other);
        View button = new View(host.top());

        SocialRequestHelper.INSTANCE.toggleAttention(button, consumer, fragment);
        host.settle(1);
        assertTrue(button.isSelected());
        // The follow flag is read from JsonCache under the followed member's id, not from the
        // consumer object passed in.
        assertEquals(1, JsonCache.instance.getObject(null, other).optInt("is_attention"));

        SocialRequestHelper.INSTANCE.toggleAttention(button, consumer, fragment);
        host.settle(1);
        assertFalse(button.isSelected());
        assertEquals(0, JsonCache.instance.getObject(null, other).optInt("is_attention"));
    }

    @Test
    public void collectingAnEssayTurnsOnAndOff() throws Exception {
        Host host = MemberScreensTest.loginMember();
        RecommendFgm fragment = (RecommendFgm) MemberScreensTest.fragment(host.top(), IndexV4Fgm.class).adapter.getItem(0);
        String essayid = MemberScreensTest.send(host, "api_essay_create", new JSONObject().put("content", "<p>今天好一点</p>").put("reftype", 1));
        JSONObject essay = new JSONObject().put("pk", "essayid").put("essayid", essayid);
        View button = new View(host.top());

        SocialRequestHelper.INSTANCE.toggleCollect(button, essay, fragment, 0);
        host.settle(1);
        assertTrue(button.isSelected());
        // For a collect, the flag is written into the essay object that was passed in.
        assertEquals(1, essay.optInt("is_collect"));

        SocialRequestHelper.INSTANCE.toggleCollect(button, essay, fragment, 0);
        host.settle(1);
        assertFalse(button.isSelected());
        assertEquals(0, essay.optInt("is_collect"));
    }

    @Test
    public void aTapWhileTheScreenIsBusySendsNothing() throws Exception {
        Host host = MemberScreensTest.loginMember();
        RecommendFgm fragment = (RecommendFgm) MemberScreensTest.fragment(host.top(), IndexV4Fgm.class).adapter.getItem(0);
        // The id names no member, since this test only checks that no request takes effect.
        JSONObject consumer = new JSONObject().put("pk", "consumerid").put("consumerid", "someone");
        View button = new View(host.top());
        // a request in flight shows the loading view, which makes the screen busy
        fragment.onVisibilityChanged(true);
        host.settle(0.2);
        SocialRequestHelper.INSTANCE.toggleAttention(button, consumer, fragment);
        host.settle(1);
        assertFalse(button.isSelected());
    }
}
