/*
 * Hosts each screen as a fragment placed in a root CFrameLayout, keeps every live instance in a
 * static list, and routes back presses through a stack of interceptors. onCreate inflates the root
 * and gives it its id before adding the fragment from createFragment, because the fragment is
 * added into the view with that id. openFragmentActivity hands a fragment to a new
 * FragmentActivity through the static pendingFragment, which that activity returns from
 * createFragment. Back presses go to the interceptors newest first, then either move the task to
 * the background or fall through to the default handling.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belmero.clibrary.R;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;
import utils.Logger;
import utils.ViewUtil;

import view.CFrameLayout;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so a value set by openFragmentActivity in one instance is seen by the
     * FragmentActivity it starts; a second call before that activity is created replaces the first
     * fragment.
     */
    protected static Fragment pendingFragment;
    public  Fragment currentFragment;
    /**
     * Static, so it spans every BaseActivity instance in the process: onCreate appends and
     * onDestroy removes.
     */
    private static List<Activity> activityStack = new ArrayList<>();
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    protected CFrameLayout rootLayout;

    /**
     * Adds the listener built in initLayoutListener; exceptions, such as those from a null
     * rootLayout after a failed inflation, are swallowed, and removeLayoutListener undoes this the
     * same way.
     */
    public void registerLayoutListener() {
        try {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
        }
    }
    /**
     * Reports only network connectivity, as given by AppUtils.
     */
    protected boolean isActivityValid() {
        if (!AppUtils.isNetworkConnected(this)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the platform fragment manager but commits through the support one;
     * commitAllowingStateLoss lets the add go ahead even after state has been saved, at the cost
     * of it missing from that saved state.
     */
    private void addFragment(Fragment fragment) {
        if (getFragmentManager() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_root_screen, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Finishes every tracked activity, this one included, then empties the list, so the removals
     * in the later onDestroy calls find nothing left.
     */
    public void finishAllActivities() {
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    public List<BackPressInterceptor> getBackPressInterceptors() {
        return backPressInterceptors;
    }

    public interface BackPressInterceptor {
        /**
         * @return false if you want to intercept the event
         */
        boolean handleBackPress();
    }

    protected boolean exitToBackground = false;
    protected List<BackPressInterceptor> backPressInterceptors = new ArrayList<>();


    protected void initLayoutListener() {
        try {
            layoutListener = ViewUtil.createLayoutListener(this, rootLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeLayoutListener() {
        try {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
        }
    }

    /**
     * A non-null interceptor goes in at index 0, so the newest runs first, and null pops index 0,
     * the newest entry. With an empty list a null is inserted instead, which onBackPressed skips.
     * Example: adding A then B gives [B, A]; a null then leaves [A].
     */
    public void addBackPressInterceptor(BackPressInterceptor back) {
        try {
            if (back != null || backPressInterceptors.isEmpty()) {
                backPressInterceptors.add(0, back);
            } else {
                backPressInterceptors.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null list replaces the field by reference, so later changes to the caller's list show
     * up here; null empties the current list instead.
     */
    public void setBackPressInterceptors(List<BackPressInterceptor> backPressInterceptors) {
        if (backPressInterceptors == null) {
            this.backPressInterceptors.clear();
        } else {
            this.backPressInterceptors = backPressInterceptors;
        }
    }

    protected abstract Fragment createFragment();

    public void setExitToBackground(boolean b) {
        this.exitToBackground = b;
    }

    public void openFragmentActivity(Fragment fragment) {
        pendingFragment = fragment;
        startActivity(new Intent(this, FragmentActivity.class));
    }
    /**
     * Walks the interceptors from index 0; the first whose handleBackPress returns false consumes
     * the press. Only if all return true does the code go on: with an empty fragment back stack
     * and exitToBackground set, the task moves to the background instead of finishing, otherwise
     * the default handling runs.
     */
    @Override
    public void onBackPressed() {
        if (!backPressInterceptors.isEmpty()) {
            for (BackPressInterceptor backPressInterceptor : backPressInterceptors) {
                if (backPressInterceptor != null && !backPressInterceptor.handleBackPress()) {
                    return;
                }
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && exitToBackground) {
            try {
                moveTaskToBack(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logMessages("current activity is ", this.getClass().getName());
        initRootView();
        // On a restore the fragment manager brings back the earlier fragments, so adding a fresh
        // one here would stack a duplicate over them.
        if (savedInstanceState == null) {
            addFragment(createFragment());
        }
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityValid();

    }

    private PermissionCallback permissionCallback;
    private void initRootView() {
        try {
            // Inflated with no parent; the cast needs the layout's root to be a CFrameLayout, and
            // on any failure rootLayout stays null.
            rootLayout = (CFrameLayout) LayoutInflater.from(this).inflate(R.layout.lyo_fgm_root, null);
            rootLayout.setId(R.id.layout_root_screen);
            setContentView(rootLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when inflation failed, so the listener may be built around a null rootLayout.
        initLayoutListener();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public  interface PermissionCallback {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Forwards the result to permissionCallback only when one is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionCallback != null) {
            this.permissionCallback.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
