package com.valnefen.depression.adapter

import android.view.View
import bind.binder.RecyclerBinder
import com.valnefen.depression.R
import com.valnefen.depression.entity.FieldInterceptor
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView
import view.CTextView

/**
 * The comment rows under one essay of the recommend feed: tap to reply, like, open the writer, and
 * a long press on one's own comment to delete it.
 */
class EvalListListener(val owner: RecommendAdapter, val recycler: CRecyclerView, val item: JSONObject,
                       val count: CTextView) : RecyclerBinder.OnSetDataListener<Any>() {

    override fun setData(position: Int, cell: ViewHolder, jsonObject: JSONObject, extra: Any?) {
        super.setData(position, cell, jsonObject, extra)
        cell.itemView.setOnClickListener(EvalDialogClick(this, jsonObject))
        if (FieldInterceptor.isOwner(jsonObject.optString("consumerid"))) {
            cell.itemView.setOnLongClickListener(DeleteEvalLongClickListener(this, jsonObject))
        } else {
            cell.itemView.setOnLongClickListener(null)
        }
        cell.findView(R.id.v_ss_like)?.setOnClickListener(
                EvalLikeClick(this, jsonObject, cell.findView(R.id.tv_ss_like) as CTextView))
        cell.findView(R.id.user_ig)?.setOnClickListener(UserHeaderClick(this, jsonObject))
    }
}
