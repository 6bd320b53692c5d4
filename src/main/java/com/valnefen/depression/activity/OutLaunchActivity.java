/*
 * Opens content from an external link: it restores the saved login, reads essayid and reftype from
 * the launching intent's URI, and returns a diary or recommendation detail fragment, or the start
 * page when that is not possible.
 */
package com.valnefen.depression.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valnefen.depression.YApp;
import base.BaseActivity;
import com.valnefen.depression.fragment.StartPageFgm;
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm;
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm;

import org.json.JSONObject;

import view.CFragment;

public class OutLaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        String essayId = null, refType = null;
        Uri uri = getIntent().getData();
        try {
            // A null id makes restoreLogin fall back to the stored id; any exception is swallowed
            // so the launch still goes on.
            YApp.restoreLogin(null);
        } catch (Exception e) {
        }
        if (uri != null) {
            essayId = uri.getQueryParameter("essayid");
            refType = uri.getQueryParameter("reftype");
        }
        // With no login, or no essayid (as when the intent has no URI), the start page is shown.
        if(!YApp.isLoggedIn()|| TextUtils.isEmpty(essayId)){
            return new StartPageFgm();
        }
        CFragment fragment;
        if ("1".equals(refType)) {//1：日记 2：推荐
            fragment = new NewDiaryDetailFgm();
        }else {
            fragment = new RecommendDetailFgm();
        }
        fragment.transferData("essayid", essayId);//文章id
        fragment.transferData("diary", new JSONObject());
        return fragment;
    }
}
