/*
 * Shows an animated dialog whose stop and select areas both go to the one listener the caller
 * passes. That listener must tell them apart itself, for example by view id.
 */
package com.valnefen.depression.dialog

import android.view.View
import com.belmero.baselibrary.dialog.AnimatedDialog
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment

/**
 * 弹窗: 音乐播放
 **/
class MusicPlayDialog(fgm: BaseFragment, clickListener: View.OnClickListener) : AnimatedDialog(fgm.activity, R.layout.dia_music_play) {

    init {
        findViewById2(R.id.lyo_play_stop).setOnClickListener(clickListener)
        findViewById2(R.id.lyo_play_select).setOnClickListener(clickListener)
    }
}
