/*
 * Popup offering background choices for four areas, each with a custom option and a default
 * option. All eight views share the caller's listener, which tells them apart by view id. Nothing
 * here closes the dialog, so the listener must call onDismiss to close it with animation.
 */
package com.valnefen.depression.dialog

import android.view.View

import com.belmero.baselibrary.dialog.AnimatedDialog
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment

/**
 * 背景图片选择
 */
class BackgroundChoiceDialog(fgm: BaseFragment, clickListener:View.OnClickListener) : AnimatedDialog(fgm.activity,R.layout.dia_user_bg) {
    init {
        findViewById2(R.id.tv_bg_user).setOnClickListener(clickListener)
        findViewById2(R.id.tv_bg_essay).setOnClickListener(clickListener)
        findViewById2(R.id.tv_bg_recommend).setOnClickListener(clickListener)
        findViewById2(R.id.tv_bg_private).setOnClickListener(clickListener)

        findViewById2(R.id.tv_bg_user_def).setOnClickListener(clickListener)
        findViewById2(R.id.tv_bg_essay_def).setOnClickListener(clickListener)
        findViewById2(R.id.tv_bg_recommend_def).setOnClickListener(clickListener)
        findViewById2(R.id.tv_bg_private_def).setOnClickListener(clickListener)

    }
}
