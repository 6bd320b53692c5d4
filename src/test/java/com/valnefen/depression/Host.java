package com.valnefen.depression;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;

import app.request.BatchRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the launcher and the tests: starts activities as the app asks for them,
 * closes finished ones, lets time pass on the main looper while requests run on their threads, finds
 * views by id name on the top window and tells what the screen shows.
 */
public class Host {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** A new process: nobody logged in until the stored login restores (statics outlive Robolectric's reset). */
    public Host() {
        UserEntity.setLoginUserID("");
        BatchRequest.setKey("");
    }

    public Host launch(String activity) throws Exception {
        return launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.valnefen.depression.activity." + activity));
    }

    /** Opens an activity with a link, as a shared link opens OutLaunchActivity. */
    public Host open(String activity, String query) throws Exception {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("depression://open" + query))
                .setClassName(RuntimeEnvironment.getApplication(), "com.valnefen.depression.activity." + activity));
    }

    public Host launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return this;
    }

    /**
     * Makes a member on the server stand-in (test code only) and logs in as them the way a user does:
     * the splash, the agreement, then the QQ sign-in, whose stand-in completes as this user.
     */
    public static Host loginMember(String qqId, String name) throws Exception {
        TestServer.start().store.makeMember("qq", qqId, 30);
        System.setProperty("sharesdk.user.id", qqId);
        System.setProperty("sharesdk.user.name", name);
        return newInstall().launch("MainActivity").settle(4).click("lyo_login_agreement").click("iv_login_qq").settle(2);
    }

    /** A new install: no stored login either. */
    public static Host newInstall() {
        SecurePreferences.instance.putEncrypted("loginid", "");
        return new Host();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets the given seconds pass on the main looper's clock, while requests run on their threads. */
    public Host settle(double seconds) throws Exception {
        for (int i = 0; i < Math.max(1, seconds * 10); i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) launch(next);
            }
            while (stack.size() > 1 && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
        return this;
    }

    public Host click(String id) throws Exception {
        find(id).performClick();
        return settle(1);
    }

    public Host type(String id, String text) throws Exception {
        ((TextView) find(id)).setText(text);
        return settle(0.2);
    }

    public Host back() throws Exception {
        top().onBackPressed();
        return settle(1);
    }

    /** The top window shown: a dialog or popup over the activity, else the activity's own. */
    public View root() {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown()) return windows.get(i);
        }
        return top().getWindow().getDecorView();
    }

    public View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.valnefen.depression");
        View v = root().findViewById(id);
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on this screen: " + screen());
        return v;
    }

    /** The activity and its fragments, then the top window's texts and [ids] of what can be clicked or typed into. */
    public String screen() {
        Activity a = top();
        StringBuilder out = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                out.append(" / ").append(f.getClass().getSimpleName());
            }
        }
        out.append('\n');
        dump(root(), out);
        if (ShadowToast.getLatestToast() != null) out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return out.toString();
    }

    private void dump(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        boolean active = id != null && (v.isClickable() || v instanceof EditText);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (v instanceof EditText && (text == null || text.length() == 0)) text = ((EditText) v).getHint();
        if (active || (text != null && text.length() > 0)) {
            out.append("  ").append(active ? "[" + id + (v instanceof EditText ? ", input" : "") + "] " : "")
                    .append(text == null ? "" : text.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
