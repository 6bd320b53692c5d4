/*
 * Removes a deleted comment's JSON from its essay's comment list once the server confirms the
 * delete.
 */
package com.valnefen.depression.adapter

import com.belmero.baselibrary.fragment.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import net.NetResponse

class DeleteEvalCallback(private val owner: DeleteEvalClick, fragment: BaseFragment) : LoadingCallback(fragment) {

    override fun onSuccess(result: NetResponse?) {
        super.onSuccess(result)
        owner.owner.owner.recycler.recyclerBinder.remove(owner.owner.item)
    }
}
