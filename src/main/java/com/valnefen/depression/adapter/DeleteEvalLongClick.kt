/*
 * A long press on a comment asks for confirmation before deletion.
 */
package com.valnefen.depression.adapter

import android.view.View
import com.valnefen.depression.R
import com.valnefen.depression.dialog.ConfirmDialog2
import org.json.JSONObject

class DeleteEvalLongClickListener(val owner: EvalListListener, val item: JSONObject): View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        ConfirmDialog2.create(owner.owner.fragment.activity, "", owner.owner.fragment.getString(R.string.str_app_delete_tips), DeleteEvalClick(this)).showDialog()
        // Returning true consumes the long press, so Android does not also fire the row's click.
        return true
    }
}
