/*
 * Base fragment that tracks loading, refreshing and paused flags, shows toasts through ToastUtils,
 * and passes back-press and exit-to-background settings to its host. The host must be a
 * BaseActivity, because several methods cast getActivity to it.
 */
package base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.CallSuper;

import utils.Logger;
import utils.ToastUtils;

import view.CFragment;

public abstract class BaseFragment extends CFragment {
    /**
     * Only subclasses change loading and refreshing; this class just reads them in isBusy.
     */
    protected boolean loading = false;
    protected boolean refreshing = false;
    protected boolean paused = false;

    public void exitHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * This class sets paused in onPause and clears it in onResume.
     */
    public boolean isBusy() {
        // True when any one flag is set; for example, a resumed fragment with loading still true
        // is busy.
        return isLoading() || isRefreshing() || isPaused();
    }

    protected boolean isPaused() {
        return paused;
    }

    protected boolean isLoading() {
        return loading;
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    public void showErrorRes(int res) {
        showErrorMsg(getString(res));
    }

    public void showErrorMsg(String msg) {
        ToastUtils.showError(msg);
    }

    public void showMessageRes(int res) {
        ToastUtils.showMessage(getString(res));
    }

    public void showSuccessRes(int res) {
        showSuccessMsg(getString(res));
    }

    public void showSuccessMsg(String msg) {
        ToastUtils.showSuccess(msg);
    }

    public void showWarningRes(int res) {
        showWarningMsg(getString(res));
    }

    public void showWarningMsg(String msg) {
        ToastUtils.showWarning(msg);
    }

    /**
     * Throws ClassCastException if the host is not a BaseActivity, and NullPointerException while
     * detached.
     */
    public void addBackPressInterceptor(BaseActivity.BackPressInterceptor back) {
        ((BaseActivity) getActivity()).addBackPressInterceptor(back);
    }

    /**
     * Passing null pops the host's newest interceptor (index 0) before finishing, which is this
     * fragment's own only if nothing was added after it.
     */
    @Override
    public void finish() {
        ((BaseActivity) getActivity()).addBackPressInterceptor(null);
        super.finish();
    }

    public synchronized void onVisibilityChanged(boolean isVisibleToUser) {

    }

    public void setExitToBackground(boolean b) {
        ((BaseActivity) getActivity()).setExitToBackground(b);
    }

    /**
     * Keep the super call: isBusy relies on paused being updated here and in onResume.
     */
    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logMessages("current fragment is ", TAG);
    }
}
