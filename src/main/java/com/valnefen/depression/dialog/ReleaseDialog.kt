/*
 * Shows an option dialog whose close view, if found, takes the background click listener, while
 * background taps are disabled.
 */
package com.valnefen.depression.dialog

import androidx.fragment.app.Fragment
import com.belmero.baselibrary.dialog.AnimatedOptionDialog
import com.valnefen.depression.R

/**
 * 弹窗: 发布
 **/
class ReleaseDialog(fgm: Fragment) : AnimatedOptionDialog(fgm.activity, R.layout.dia_release) {
    init {
        findViewById2(R.id.v_close)?.let { it.setOnClickListener(backgroundClickListener) }
        disableBackgroundClick()
    }
}
