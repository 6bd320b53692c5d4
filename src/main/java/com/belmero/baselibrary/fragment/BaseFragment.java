/*
 * Common fragment base that adds a top bar, a loading indicator and exception reporting to
 * base.BaseFragment. initView looks up the top-bar views by id, and a layout may leave any of them
 * out. It wires the right-side icons and text to the inherited clickListener, points the left
 * button at finish and builds the default loading view. onVisibilityChanged then turns loading on
 * or off through showLoading and hideLoading on the UI thread. onCreate styles the status bar and
 * sends a "notify_create" notice, and handleException is the error path the shown subclasses use
 * in their try blocks.
 */
package com.belmero.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import base.BaseActivity;

import com.luck.picture.lib.immersive.LightStatusBarUtils;
import com.belmero.baselibrary.R;

import helper.ExceptionReporter;

import obj.CApplication;

import utils.ViewUtil;
import utils.Logger;
import utils.ToastUtils;

import view.CImageView;
import view.CProgressBar;
import view.CTextView;

public class BaseFragment extends base.BaseFragment {

    protected CImageView rightIconView1;
    protected CImageView rightIconView2;
    protected CImageView rightIconView3;
    public CTextView rightTextView;
    private CProgressBar loadingBar;
    private View defaultLoadingView;
    protected CTextView titleView;
    protected View topBar;
    /**
     * Holds the runtime subclass, not BaseFragment itself.
     */
    protected Class fragmentClass = getClass();
    /**
     * Default left-button action. A subclass can replace it by setting its own listener after
     * super.initView.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    protected View leftButton;

    @Override
    @CallSuper
    protected void initView() {
        super.initView();
        topBar = findViewById(R.id.lyo_app_top);
        titleView = findViewById(R.id.tv_app_topbar_name);
        CTextView subheadingView = findViewById(R.id.tv_app_topbar_subheading);
        leftButton = findViewById(R.id.btn_app_topbar_left);
        rightIconView1 = findViewById(R.id.btn_app_topbar_right_ic1);
        if (rightIconView1 != null) {
            rightIconView1.setOnClickListener(clickListener);
        }
        rightIconView2 = findViewById(R.id.btn_app_topbar_right_ic2);
        if (rightIconView2 != null) {
            rightIconView2.setOnClickListener(clickListener);
        }
        rightIconView3 = findViewById(R.id.btn_app_topbar_right_ic3);
        if (rightIconView3 != null) {
            rightIconView3.setOnClickListener(clickListener);
        }
        rightTextView = findViewById(R.id.btn_app_topbar_right_txt);
        if (rightTextView != null) {
            rightTextView.setOnClickListener(clickListener);
        }
        loadingBar = findViewById(R.id.pb_app_loading);

        if (leftButton != null) {
            leftButton.setOnClickListener(backClickListener);
        }
        // Built after the lookups. Whenever it is non-null, showLoading and hideLoading use it and
        // ignore loadingBar.
        defaultLoadingView = createLoadingView();
    }

    @Override
    public synchronized void onVisibilityChanged(final boolean visible) {
        try {
            // Without an activity there is no UI thread to post to, so the change is dropped.
            if (getActivity() == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading flag is set on the UI thread together with the view change, so
                    // it matches what is shown.
                    loading = visible;
                    if (loading) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is reported but does not stop creation or the notice below.
            setupStatusBar();
        } catch (Exception e) {
            handleException(e);
        }
        // The screens load their lists and apply their data when this notice arrives.
        sendNotifyUpdateThis("notify_create");
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        try {
            // Every resume clears the inherited paused and refreshing flags.
            paused = false;
            refreshing = false;
        } catch (Exception e) {
            handleException(e);
        }
    }

    protected void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void startFragment2(Fragment fragment) {
        // The host must be a BaseActivity; any other activity fails the cast.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.openFragmentActivity(fragment);
    }

    public void addOnBackPressedCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
        requireActivity().getOnBackPressedDispatcher().addCallback(owner, callback);
    }

    public void setupStatusBar() {
        // Has no effect when the layout has no top bar or the fragment has no activity, including
        // before initView has found topBar.
        if (topBar == null || getActivity() == null) {
            return;
        }
        LightStatusBarUtils.setLightStatusBar(getActivity(), true, true, true, true);
        // Pads the top bar by the status-bar height so its content sits below the status bar.
        topBar.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0);
    }

    public View createLoadingView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Because the root is non-null, inflate attaches the layout to contentView and returns
        // contentView, so lyo_pb_default is looked up inside the whole content view.
        return inflater.inflate(R.layout.pb_def, contentView).findViewById(R.id.lyo_pb_default);
    }

    public void hideLoading() {
        if (defaultLoadingView != null) {
            defaultLoadingView.setVisibility(View.GONE);
        } else {
            if (loadingBar == null) {
                return;
            }
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void hideTopBar() {
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (defaultLoadingView != null) {
            defaultLoadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingBar == null) {
                return;
            }
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void showTopBar() {
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    public void handleException(Exception e1) {
        Logger.logThrowable(getClass(), e1);
        ExceptionReporter.report(e1);
        // Every exception is logged and reported. Only in Debug mode does the user also see a
        // "crash" warning toast.
        switch (CApplication.getDebugMode()) {
            case Debug:
                ToastUtils.showWarning("crash");
                break;
        }
    }
}
