/*
 * Base fragment that owns one content view, inflated by setContentView before onCreate runs, binds
 * annotated fields and click ids on it and returns that same view from every onCreateView. It
 * registers with EventBus in onCreate and unregisters in onDestroy, where it also releases the
 * keys of its data monitors; lifecycle callbacks are passed on to each added FragmentEvent. Data
 * travels in the contentData JSON object, fragments open through the host BaseActivity, and each
 * CFragment opened that way keeps a link back so sendNotifyResult reaches its opener. Permission
 * requests share one request code and a single pending listener.
 */
package view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import annotations.ViewAnnotation;
import base.BaseActivity;
import data.JsonCache;
import data.monitor.DataObserver;
import entities.NotifyUpdateEntity;
import event.bus.EventBus;
import utils.Logger;

/**
 * Base fragment of the library: holds the content view set by setContentView (called in onCreate
 * before super), wires the ViewAnnotation fields and clicks, passes data through contentData,
 * opens fragments in their own FragmentActivity and receives EventBus notifications.
 */
public class CFragment extends Fragment {
    /**
     * onRequestPermissionsResult matches this request code before it uses the pending listener.
     */
    private static final int PERMISSION_REQUEST = 0x3A1;
    protected final String TAG = getClass().getSimpleName();
    protected ViewGroup contentView;
    public JSONObject contentData = new JSONObject();
    /**
     * Each click bound by bindAnnotations goes through this listener to onViewClick.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };
    /**
     * Each loop that passes on a callback iterates a copy, so an event may remove itself while it
     * is being called.
     */
    private final List<FragmentEvent> fragmentEvents = new ArrayList<>();
    private final List<DataObserver> monitors = new ArrayList<>();
    private final List<View> autoCloseViews = new ArrayList<>();
    private NotifyUpdateListener notifyUpdateListener;
    private OnRequestPermissionsResultListener permissionsListener;
    /** The fragment that opened this one; it receives sendNotifyResult. */
    private CFragment resultTarget;

    public interface FragmentEvent {
        default void onResume() {
        }

        default void onPause() {
        }

        default void onDestroy() {
        }

        default void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        default void onConfigurationChanged(Configuration newConfig) {
        }
    }

    public interface NotifyUpdateListener {
        default void onNotifyUpdate(NotifyUpdateEntity entity) {
        }
    }

    public interface OnRequestPermissionsResultListener {
        void success();

        void fail(List<String> permissions);
    }

    protected void setContentView(int layoutId) {
        Context context = getActivity() != null ? getActivity() : obj.CApplication.appContext;
        // With no parent the root's own layout params are dropped; the application context stands
        // in when there is no activity.
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Null until setContentView runs; the cast is unchecked, so asking for the wrong view type
        // fails at the caller.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered even without a content view, and unregistered in onDestroy.
        EventBus.register(this);
        // Binding and initView run only here, once per fragment instance, and only if
        // setContentView was called earlier.
        if (contentView != null) {
            bindAnnotations();
            initView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The same view instance is returned each time the fragment view is recreated, and adding
        // a view that still has a parent throws, so it is detached first.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    /**
     * Called once in onCreate, after the content view and the annotated views are set.
     */
    protected void initView() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard closes on a touch down only while at least one view was added
                // through addAutoCloseEditText.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoCloseViews.isEmpty()) {
                    closeSoftInput();
                }
                // Returning false leaves the touch unconsumed, so the content still handles it.
                return false;
            }
        });
    }

    /** Finds the @FindAnnotation fields and sets clickListener on the ids of @ClickAnnotation. */
    private void bindAnnotations() {
        // Walks from the runtime class up to, but not including, CFragment, so annotated members
        // of intermediate classes are bound too.
        for (Class<?> c = getClass(); c != null && c != CFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewAnnotation.FindAnnotation find = field.getAnnotation(ViewAnnotation.FindAnnotation.class);
                if (find == null) continue;
                try {
                    View view = contentView.findViewById(find.id());
                    field.setAccessible(true);
                    // The field is set even when the id is not found, which leaves it null; a
                    // failure on one field is logged and the other fields are still bound.
                    field.set(this, view);
                    if (find.click() && view != null) view.setOnClickListener(clickListener);
                } catch (Exception e) {
                    Logger.printException(CFragment.class, e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                ViewAnnotation.ClickAnnotation click = method.getAnnotation(ViewAnnotation.ClickAnnotation.class);
                if (click == null) continue;
                // Only the listed ids get clickListener, so their clicks arrive in onViewClick and
                // not in the annotated method.
                for (int id : click.id()) {
                    View view = contentView.findViewById(id);
                    if (view != null) view.setOnClickListener(clickListener);
                }
            }
        }
    }

    public void onViewClick(View v) {
    }

    public void onNotifyUpdate(NotifyUpdateEntity entity) {
    }

    /** Hands a notification to onNotifyUpdate and to the listener set here. */
    public void dispatchNotifyUpdate(NotifyUpdateEntity entity) {
        // The fragment's own handler runs before the listener.
        onNotifyUpdate(entity);
        if (notifyUpdateListener != null) notifyUpdateListener.onNotifyUpdate(entity);
    }

    public void setNotifyUpdateListener(NotifyUpdateListener listener) {
        this.notifyUpdateListener = listener;
    }

    public void sendNotifyUpdateThis(String tag) {
        sendNotifyUpdateThis(tag, null, 0);
    }

    public void sendNotifyUpdateThis(String tag, Object obj) {
        sendNotifyUpdateThis(tag, obj, 0);
    }

    public void sendNotifyUpdateThis(String tag, Object obj, long delayMs) {
        // Delivered to this fragment through EventBus; the shorter overloads pass a delay of 0.
        EventBus.postTo(this, tag, obj, delayMs);
    }

    /** Sends the tag to the fragment that opened this one. */
    public void sendNotifyResult(String tag, Object obj) {
        // Does nothing in a fragment that no CFragment opened through startFragment.
        if (resultTarget != null) EventBus.postTo(resultTarget, tag, obj, 0);
    }

    public void transferData(String key, Object value) {
        try {
            // A JSONException from put, for example for a NaN number, is logged and the value is
            // dropped.
            contentData.put(key, value);
        } catch (Exception e) {
            Logger.printException(CFragment.class, e);
        }
    }

    public void saveData(String key, Object value) {
        transferData(key, value);
    }

    public String getDataString(String key) {
        return contentData.optString(key);
    }

    public void startFragment(Fragment fragment) {
        // The link back is set before opening so the new fragment can send results; the host
        // activity must be a BaseActivity for the cast.
        if (fragment instanceof CFragment) ((CFragment) fragment).resultTarget = this;
        ((BaseActivity) getActivity()).openFragmentActivity(fragment);
    }

    public void startFragment(boolean finishCurrent, Fragment fragment) {
        startFragment(fragment);
        // The new fragment is opened first, and then the current activity finishes.
        if (finishCurrent) finish();
    }

    public void finish() {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void closeSoftInput() {
        Activity activity = getActivity();
        if (activity == null || contentView == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the content view's window token; clearing focus afterwards takes the cursor off the
        // focused input.
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        View focus = activity.getCurrentFocus();
        if (focus != null) focus.clearFocus();
    }

    /** A tap on the content outside the input closes the soft keyboard. */
    public void addAutoCloseEditText(View view) {
        autoCloseViews.add(view);
    }

    /** Loading indicator shown (true) or hidden (false). */
    public void onVisibilityChanged(boolean visible) {
    }

    public void checkRequestPermissions(String[] permissions, OnRequestPermissionsResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, success is called at once and no listener is kept.
        if (missing.isEmpty()) {
            if (listener != null) listener.success();
            return;
        }
        // A later request replaces a pending listener, which is then never called.
        permissionsListener = listener;
        requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionsListener == null) return;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A result array shorter than the permissions, for example an empty one when the
            // request was interrupted, counts the missing entries as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        OnRequestPermissionsResultListener listener = permissionsListener;
        // Cleared before the callback so that the callback can start a new request without its
        // listener being overwritten.
        permissionsListener = null;
        if (denied.isEmpty()) listener.success();
        else listener.fail(denied);
    }

    public void addFragmentEvent(FragmentEvent event) {
        fragmentEvents.add(event);
    }

    public void removeFragmentEvent(FragmentEvent event) {
        fragmentEvents.remove(event);
    }

    /** A binder watching data for this fragment; its observers are dropped in onDestroy. */
    public void addMonitor(DataObserver observer) {
        monitors.add(observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (FragmentEvent event : new ArrayList<>(fragmentEvents)) event.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (FragmentEvent event : new ArrayList<>(fragmentEvents)) event.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (FragmentEvent event : new ArrayList<>(fragmentEvents)) event.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (FragmentEvent event : new ArrayList<>(fragmentEvents)) event.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (FragmentEvent event : new ArrayList<>(fragmentEvents)) event.onDestroy();
        EventBus.unregister(this);
        Set<String> keys = new HashSet<>();
        // The keys are gathered in a set, so a key shared by several observers is unregistered
        // only once.
        for (DataObserver observer : monitors) keys.add(JsonCache.instance.getMonitorKey(observer.getMonitorObj()));
        for (String key : keys) JsonCache.instance.unregister(key);
        monitors.clear();
    }
}
