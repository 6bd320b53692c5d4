/*
 * Shows a list of diary posts from accounts the logged-in user follows. Each row has a photo grid,
 * a comment list, a reply button, a like toggle and an avatar. The list's RecyclerBinder fetches
 * from the attention-list API, adding the user's id to every request. For each bound row it
 * installs listeners on the nested photo and comment lists and on the row's buttons. Replies and
 * likes go through SocialRequestHelper, and their success callbacks update the row in place
 * instead of reloading the list. A "notify_create" update calls loadNew on the list.
 */
package com.valnefen.depression.fragment.home

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.convert.Convert
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.dialog.InputDialog
import com.belmero.baselibrary.fragment.PhotoViewFgm
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView
import view.CTextView

class HomeAttentionfgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.home_recyclew)
    lateinit var recyclerView: CRecyclerView



    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_diary_fgm)
        super.onCreate(savedInstanceState)
        // recyclerView is used right after super.onCreate, so this relies on the annotated views
        // being bound during that call. The binder is keyed by the attention-list API name, and
        // the intercept adds the logged-in user's id as "consumerid" to each request before it
        // runs.
        recyclerView.recyclerBinder.setUnique(getString(R.string.api_essay_attention_list))
        recyclerView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid",UserEntity.getLoginUserID())
            }
        })
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>(){
            // This runs on every row bind, so all listeners below are installed again whenever a
            // recycled row shows another post. The local recyclerView shadows the fragment's field
            // and refers to this row's comment list.
            override fun setData(position: Int, cell: ViewHolder, item: JSONObject, obj: JSONObject?) {
                super.setData(position, cell, item, obj)
                val recyclerView = cell.findView(R.id.rv_eval) as CRecyclerView
                val recyclerViewPhoto = cell.findView(R.id.rv_photo) as CRecyclerView
                recyclerViewPhoto.recyclerBinder.setOnSetDataListener(object  : RecyclerBinder.OnSetDataListener<Any>() {
                    override fun setData(position: Int, cell: ViewHolder?, item: JSONObject?, obj: Any?) {
                        super.setData(position, cell, item, obj)
                        // The click handler gathers the "photo" field of every item in this row's
                        // photo list and opens the viewer at the tapped index. The viewer
                        // therefore pages through all of the post's photos, not only the tapped
                        // one.
                        cell?.itemView?.setOnClickListener {

                            val photos = mutableListOf<String>()
                            recyclerViewPhoto.list.forEach {
                                photos.add(it.optString("photo"))
                            }

                            val fgm = PhotoViewFgm()
                            fgm.setPhotoPaths(photos)
                            fgm.setTopHidden(true)
                            fgm.setInitialIndex(position)
                            startFragment2(fgm)

                        }
                    }
                })
                recyclerView.recyclerBinder.setOnSetDataListener(object  : RecyclerBinder.OnSetDataListener<Any>() {
                    override fun setData(position: Int, cell: ViewHolder, item: JSONObject, obj: Any?) {
                        super.setData(position, cell, item, obj)
                        // Builds "name 回复 re_name：content" when re_name is non-empty and
                        // "name：content" otherwise, recording start and end offsets of the names
                        // for coloured spans.
                        val recall = item.optString("re_name")
                        val name = item.optString("name")
                        val content = item.optString("content")
                        val text = StringBuilder(name)
                        // For name "Amy" and re_name "Bob", the text becomes "Amy 回复 Bob" and the
                        // offsets are [0, 3, 7, 10]; 4 is the length of " 回复 " (space, two
                        // characters, space). Without re_name the list is just [0, 3].
                        val likePositions = mutableListOf<Int>().apply {
                            add(0)
                            add(name.length)
                            if (recall.isNotEmpty()) {
                                text.append(" 回复 $recall")
                                add(name.length + 4)
                                add(name.length + 4 + recall.length)
                            }
                        }
                        (text.append("：").append(content)
                                )
                        cell.findView(R.id.tv_ss).let {
                            (it as CTextView).text =SocialRequestHelper.buildColoredSpans(text.toString(), likePositions)
                        }
                    }
                })
                cell.findView(R.id.lyo_ss_eval).setOnClickListener {
                    //回复功能
                    val inputDialog = InputDialog(this@HomeAttentionfgm)
                    val titleText = inputDialog.getTitleText()
                    titleText.text = "回复"
                    val confirmButton = inputDialog.getConfirmButton()
                    confirmButton.setOnClickListener {
                        //一个日记下的回复
                        val consumerid = item.optString("consumerid")
                        val essayid = item.optString("essayid")
                        val content = inputDialog.getInputText().text.toString()
                        SocialRequestHelper.createEval(
                            consumerid,
                            essayid,
                            content,
                            10,
                            object : LoadingCallback(this@HomeAttentionfgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    run {
                                        // On success the new comment is added to this row's
                                        // comment list from the logged-in user's id, name and
                                        // avatar and the dialog text, read again at that moment.
                                        // If getLoginUser() is null, the templates produce the
                                        // string "null". The adapter is then told its last
                                        // position was inserted, and the dialog closes.
                                        recyclerView.recyclerBinder.addItem(
                                            JSONObject()
                                                .put("consumerid", "${UserEntity.getLoginUserID()}")
                                                .put("name", "${UserEntity.getLoginUser()?.optString("name")}")
                                                .put("avatar", "${UserEntity.getLoginUser()?.optString("avatar")}")
                                                .put("content", inputDialog.getInputText().text.toString())
                                        )
                                        recyclerView.recyclerBinder.adapter.notifyItemInserted(recyclerView.recyclerBinder.adapter.itemCount - 1)
                                        inputDialog.onDismiss()
                                    }
                                }

                            })
                    }
                    inputDialog.showWithAnimation()
                }
                // Looked up once per bind and captured by both like callbacks, which rewrite its
                // count.
                val textLike = cell.findView(R.id.tv_ss_like) as CTextView
                cell.findView(R.id.v_ss_like).setOnClickListener {
                    if (isBusy) {
                        return@setOnClickListener
                    }
                    // The like view's selected state decides the request: unselected sends a like
                    // and selected sends an unlike. The state flips only in the success callback,
                    // so a failed request leaves it unchanged.
                    if (!it.isSelected) {
                        //点赞
                        val eassyid = item.optString("essayid")
                        SocialRequestHelper.likeEssay(
                            eassyid,
                            object : LoadingCallback(this@HomeAttentionfgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    run {
                                        it.isSelected = true
                                        // The count is parsed from the shown text, with
                                        // non-numeric text treated as 0. So "5" becomes "6" and ""
                                        // becomes "1".
                                        textLike.setMappingValue("${Convert.toIntegerOr(textLike.text.toString(), 0).plus(1)}")
                                    }
                                }

                            })
                    } else {
                        //取消点赞
                        val eassyid = item.optString("essayid")
                        SocialRequestHelper.unlikeEssay(
                            eassyid,
                            object : LoadingCallback(this@HomeAttentionfgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    run {
                                        it.isSelected = false
                                        // The same parsing in reverse: "5" becomes "4", and
                                        // non-numeric text becomes "-1".
                                        textLike.setMappingValue("${Convert.toIntegerOr(textLike.text.toString(), 0).minus(1)}")
                                    }
                                }

                            })
                    }
                }
                val imageHeader = cell.findView(R.id.user_header)
                // Tapping the avatar, when the row has one, opens MineUserDetailFgm.
                imageHeader?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        startFragment2(MineUserDetailFgm())
                    }
                })
            }
        })
    }
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when(notifyUpdateEntity.notifyTag){
                "notify_create"->run{
                    // A "notify_create" tag triggers loadNew on the list. Other tags reach only
                    // the base handler.
                    recyclerView.recyclerBinder.loadNew()
                }
            }
        }catch (e:Exception){
            // Exceptions from the base handler or from the reload go to handleException instead of
            // propagating.
            handleException(e)
        }
    }


    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when(view?.id){
        }
    }
}
