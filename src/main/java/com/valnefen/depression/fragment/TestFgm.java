/*
 * Placeholder fragment that shows lyo_test and passes update notifications to the base class
 * unchanged.
 */
package com.valnefen.depression.fragment;

import android.os.Bundle;

import com.valnefen.depression.R;
import com.valnefen.depression.base.BaseFragment;

import entities.NotifyUpdateEntity;

public class TestFgm extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, the same order the other fragments here use.
        setContentView(R.layout.lyo_test);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity param) {
        super.onNotifyUpdate(param);
    }
}
