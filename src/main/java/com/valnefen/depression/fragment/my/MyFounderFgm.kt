/*
 * Fills the bound layout from the app config JSON and sets the title. Tapping the QR view opens
 * the config's c10008 value in PhotoViewFgm with the top bar hidden.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import com.belmero.baselibrary.entity.ConfigEntity
import com.belmero.baselibrary.fragment.PhotoViewFgm
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment

import view.CLinearLayout

class MyFounderFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout

    override fun initView() {
        super.initView()

        setTitle(getString(R.string.str_app_originator))

        // The same ConfigEntity.configEntity object supplies both the bound fields and the c10008
        // path used on click.
        mLyoBind.layoutBinder.fill(ConfigEntity.configEntity.json)
    }

    @ViewAnnotation.ClickAnnotation(id = [2131296694])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_founder)
        super.onCreate(savedInstanceState)

    }

    override fun onViewClick(target: View?) {
        super.onViewClick(target)

        when (target?.id) {
            R.id.iv_qr_code -> {

                // The list holds one element, so PhotoViewFgm shows just this single path.
                val photoPaths = arrayListOf(ConfigEntity.configEntity.c10008)

                val photoViewFgm = PhotoViewFgm()
                photoViewFgm.setPhotoPaths(photoPaths)
                photoViewFgm.setTopHidden(true)
                startFragment2(photoViewFgm)
            }
        }
    }
}
