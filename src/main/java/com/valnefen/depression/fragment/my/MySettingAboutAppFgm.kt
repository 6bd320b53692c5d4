/*
 * Shows a titled about page, puts the app's version name in a text view, and loads into the web
 * view the address held in the config entity's c10005 value.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import annotations.ViewAnnotation
import com.belmero.baselibrary.entity.ConfigEntity
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import utils.AppUtils
import view.CTextView
import view.CWebView2

/**
 * 设置-关于app
 *
 */
class MySettingAboutAppFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.tv_about_version)
    lateinit var versionText: CTextView

    @ViewAnnotation.FindAnnotation(id = R.id.wb_app)
    lateinit var aboutWebView: CWebView2

    override fun initView() {
        super.initView()
        setTitle(resources.getString(R.string.str_app_about_app))

        versionText.text = AppUtils.getVersionName(activity)
        // What the web view shows depends wholly on that config value at the moment initView runs.
        aboutWebView.loadUrl(ConfigEntity.configEntity.c10005)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_setting_about_app)
        super.onCreate(savedInstanceState)
    }
}
