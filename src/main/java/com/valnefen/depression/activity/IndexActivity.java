/*
 * Hosts the IndexV4Fgm home screen and handles Back: a registered interceptor takes one press;
 * otherwise two presses within the exit window close every activity.
 */
package com.valnefen.depression.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import base.BaseActivity.BackPressInterceptor;

import com.valnefen.depression.R;
import base.BaseActivity;
import com.valnefen.depression.fragment.IndexV4Fgm;

import utils.ToastUtils;

public class IndexActivity extends BaseActivity {
    BackPressInterceptor backHandler;
    CountDownTimer exitTimer;
    int backPressCount = 0;

    @Override
    public void addBackPressInterceptor(BackPressInterceptor interceptor) {
        backHandler = interceptor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A 2000 ms window; when it ends, the press count resets, so the second Back must come
        // within two seconds of the first to exit.
        exitTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                backPressCount = 0;
            }
        };
        removeLayoutListener();

    }

    @Override
    protected Fragment createFragment() {
        return new IndexV4Fgm();
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.handleBackPress();
            // The interceptor is cleared after one use, so a fragment must register again to catch
            // the next press.
            backHandler = null;
            return;
        }
        if (++backPressCount > 1) {
            finishAllActivities();
            return;
        }
        exitTimer.start();
        ToastUtils.showError(getString(R.string.str_app_text20114));
    }// 对后退键的监听
}
