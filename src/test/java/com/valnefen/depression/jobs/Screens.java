/*
 * Drives the app's screens in Robolectric job tests by fragment class name and view id name
 * instead of R constants. Each lookup starts at the Host's top activity, walks its fragments and
 * their child fragments, and resolves id names with Resources.getIdentifier in the app package.
 * The click, type, pick and row helpers act on the found view, let the Host settle for a set time
 * and return it so calls chain. Lists are measured and laid out by hand before rows are read,
 * because getChildAt only sees rows that have been laid out. texts gathers the visible text of a
 * view tree for assertions.
 */
package com.valnefen.depression.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnefen.depression.Host;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** For the job tests: a view of one fragment on the top activity (the tabs all stay alive). */
final class Screens {
    /** the previous test's member logs out and the QQ sign-in stand-in forgets them (the app's statics outlive a test) */
    static void noLogin() {
        cn.sharesdk.framework.SignedOut.qq();
        ((com.valnefen.depression.YApp) RuntimeEnvironment.getApplication()).logout();
        // Drops intents left queued by the previous test, so a later getNextStartedActivity check
        // only sees this test's launches.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The login id is cleared both in memory and in the encrypted preferences, so neither copy
        // signs the next test in.
        com.valnefen.depression.entity.UserEntity.setLoginUserID("");
        com.valnefen.depression.config.SecurePreferences.instance.putEncrypted("loginid", "");
    }

    /**
     * When nothing matches, the exception carries the Host's screen dump, so a failing test shows
     * what was on screen.
     */
    static Fragment fragment(Host h, String name) {
        Fragment found = find(((FragmentActivity) h.top()).getSupportFragmentManager().getFragments(), name);
        if (found == null) throw new IllegalStateException("no " + name + " on\n" + h.screen());
        return found;
    }

    /**
     * Depth-first over the list and over the child managers of added fragments only. A later match
     * replaces an earlier one and a nested match replaces its parent's, so with two fragments of
     * the same name the last one visited wins.
     */
    private static Fragment find(List<Fragment> fragments, String name) {
        Fragment found = null;
        for (Fragment f : fragments) {
            if (f.getClass().getSimpleName().equals(name)) found = f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), name) : null;
            if (inner != null) found = inner;
        }
        return found;
    }

    static View view(Host h, String fgm, String id) {
        // getIdentifier gives 0 for an unknown name, and the null check below then reports the id
        // name and fragment.
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", "com.valnefen.depression");
        View v = fragment(h, fgm).getView().findViewById(res);
        if (v == null) throw new IllegalArgumentException("no view " + id + " in " + fgm);
        return v;
    }

    static Host click(Host h, String fgm, String id) throws Exception {
        view(h, fgm, id).performClick();
        return h.settle(2);
    }

    static Host type(Host h, String fgm, String id, String text) throws Exception {
        ((TextView) view(h, fgm, id)).setText(text);
        return h.settle(0.2);
    }

    /** clicks the choice showing this text inside a view */
    static Host pick(Host h, String fgm, String id, String text) throws Exception {
        return pick(h, view(h, fgm, id), text);
    }

    /** the same on a popup laid over the activity (the decor view's last child) */
    static Host pick(Host h, String id, String text) throws Exception {
        // The id is looked up only inside the decor view's last child, so a view with the same id
        // on the activity underneath is not picked.
        ViewGroup decor = (ViewGroup) h.top().getWindow().getDecorView();
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", "com.valnefen.depression");
        return pick(h, decor.getChildAt(decor.getChildCount() - 1).findViewById(res), text);
    }

    private static Host pick(Host h, View in, String text) throws Exception {
        // The container's description is kept for the error message before anything is clicked.
        String id = in.toString();
        // A RecyclerView has no row views until it is laid out, so it is laid out before its text
        // is searched.
        if (in instanceof RecyclerView) laidOut((RecyclerView) in);
        View choice = withText(in, text);
        if (choice == null) throw new IllegalArgumentException("no " + text + " in " + id);
        while (!choice.isClickable() && choice.getParent() instanceof View) choice = (View) choice.getParent();
        choice.performClick();
        return h.settle(1);
    }

    /**
     * Returns the first match in depth-first child order. contentEquals compares the whole text,
     * so "更多" does not match a longer label that contains it.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** the list's rows laid out */
    static RecyclerView list(Host h, String fgm, String id) {
        View v = view(h, fgm, id);
        // When the id names a wrapper, the first RecyclerView found depth-first inside it is used;
        // the result is null if there is none.
        return v instanceof RecyclerView ? (RecyclerView) v : first(v);
    }

    private static RecyclerView first(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = first(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * row indexes the laid-out children counted from the first row on screen, not an adapter
     * position.
     */
    static Host clickRow(Host h, String fgm, String id, int row) throws Exception {
        return clickRow(h, list(h, fgm, id), row);
    }

    /** a row of a list on the top window (a dialog's) */
    static Host clickRow(Host h, String id, int row) throws Exception {
        // h.find looks the id up on the top window, and first then descends to the RecyclerView
        // inside it.
        return clickRow(h, first(h.find(id)), row);
    }

    static Host longClickRow(Host h, String fgm, String id, int row) throws Exception {
        RecyclerView r = laidOut(list(h, fgm, id));
        r.getChildAt(row).performLongClick();
        return h.settle(2);
    }

    private static RecyclerView laidOut(RecyclerView r) {
        // measure(0, 0) passes MeasureSpec 0, which is UNSPECIFIED with size 0. layout then gives
        // the list a 1080 by 1920 box, and the rows that fit in it become children.
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    private static Host clickRow(Host h, RecyclerView r, int row) throws Exception {
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        r.getChildAt(row).performClick();
        return h.settle(2);
    }

    /** the texts a view shows, for asserting */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // An invisible or gone view adds nothing, and its children are not visited at all.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text plus a newline; a visible row holding TextViews "a" and "b"
        // yields "a\nb\n".
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static String texts(Host h, String fgm) {
        // Collects from the fragment's whole root view.
        return texts(fragment(h, fgm).getView());
    }
}
