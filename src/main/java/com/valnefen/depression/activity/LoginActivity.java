/*
 * Hosts the login screen by supplying LoginFragment as its fragment, with nothing beyond the base
 * onCreate.
 */
package com.valnefen.depression.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import base.BaseActivity;
import com.valnefen.depression.fragment.login.LoginFragment;

public class LoginActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
