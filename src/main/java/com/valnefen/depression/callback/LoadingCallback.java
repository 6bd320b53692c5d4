/*
 * Ties a request's lifecycle to a fragment's loading state: start calls onVisibilityChanged(true)
 * and finish calls it with false, while success, fail and afterNotify do nothing here so that
 * subclasses can override them.
 */
package com.valnefen.depression.callback;

import androidx.annotation.CallSuper;

import app.request.SimpleCallback;

import bind.maker.BaseMaker;

import com.belmero.baselibrary.fragment.BaseFragment;

import net.NetResponse;

import org.json.JSONObject;

/**
 * Desc : 页面Fragment的回调基本类
 */
public class LoadingCallback extends SimpleCallback {
    private BaseFragment fragment;

    public LoadingCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @CallSuper
    @Override
    public void onStart() {
        // A null fragment makes start and finish do nothing.
        if (fragment == null)
            return;
        fragment.onVisibilityChanged(true);
    }

    @CallSuper
    @Override
    public void onFinish() {
        if (fragment == null)
            return;
        fragment.onVisibilityChanged(false);
    }

    @Override
    public void afterNotify(BaseMaker.ActionType executeAction, JSONObject jsonObject) {

    }

    @Override
    public void onSuccess(NetResponse netResponse) {

    }

    @Override
    public void onFail(NetResponse netResponse) {

    }
}
