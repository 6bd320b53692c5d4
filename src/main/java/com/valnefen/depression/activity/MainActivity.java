/*
 * Supplies the StartPageFgm start page as this activity's fragment, with no other behavior.
 */
package com.valnefen.depression.activity;

import androidx.fragment.app.Fragment;

import base.BaseActivity;
import com.valnefen.depression.fragment.StartPageFgm;

public class MainActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new StartPageFgm();
    }
}
