/*
 * Adds the logged-in user's ID as the ownerid parameter in beforeExecute, after the base hook
 * runs. MyAttentionFgm installs it on its list binder.
 */
package com.valnefen.depression.fragment.my

import app.listener.MakerListener
import bind.maker.ExecuteMaker

import com.valnefen.depression.entity.UserEntity

class AttentionMakerIntercept : MakerListener() {

    override fun beforeExecute(maker: ExecuteMaker) {
        super.beforeExecute(maker)

        maker.putParam("ownerid", UserEntity.getLoginUserID())
    }
}
