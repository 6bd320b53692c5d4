/*
 * Robolectric tests of two routes for CFragment notices. EventBus.post aimed at one fragment class
 * reaches a Probe but not a notice sent to its subclass OtherProbe. sendNotifyResult from a
 * fragment opened with startFragment reaches the fragment that opened it. Each fragment is hosted
 * by putting it in BaseActivity.pendingFragment before building a FragmentActivity, and the main
 * looper is idled after posting so the notices are handled before they are checked.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import entities.NotifyUpdateEntity;
import event.bus.EventBus;
import lib.LibTestBase;
import view.CFragment;

/** Fragments opened in their own FragmentActivity, and the notices sent between them. */
public class FragmentNavigationTest extends LibTestBase {
    /**
     * Keeps the most recent notice in last, so the test can read what arrived; last stays null
     * until a notice comes.
     */
    public static class Probe extends CFragment {
        NotifyUpdateEntity last;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setContentView(com.belmero.clibrary.R.layout.lyo_fgm_root);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onNotifyUpdate(NotifyUpdateEntity entity) {
            last = entity;
        }
    }

    /**
     * A separate class to post to, so the test can see that a notice for it does not reach a plain
     * Probe.
     */
    public static class OtherProbe extends Probe {
    }

    /**
     * The fragment must be in pendingFragment before the activity is built and set up. The same
     * instance is returned so the test keeps a handle on it.
     */
    private static Probe host(Probe fragment, Intent intent) {
        BaseActivity.pendingFragment = fragment;
        Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        return fragment;
    }

    @Test
    public void noticesReachTheClassTheyAreSentToAndResultsTheOpener() {
        Probe opener = host(new Probe(), null);
        EventBus.post(Probe.class, "notify_refresh", 3);
        EventBus.post(OtherProbe.class, "notify_other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notify_refresh", opener.last.getNotifyTag());
        assertEquals(3, opener.last.obj);

        OtherProbe opened = new OtherProbe();
        opener.startFragment(opened);
        Intent started = shadowOf(opener.getActivity()).getNextStartedActivity();
        assertEquals(FragmentActivity.class.getName(), started.getComponent().getClassName());
        host(opened, started);
        // A fragment opened after the posts has received none of them.
        assertNull(opened.last);
        // The result goes to the opener and replaces what opener.last held.
        opened.sendNotifyResult("result_ok", "v");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result_ok", opener.last.notifyTag);
        assertEquals("v", opener.last.obj);
    }
}
