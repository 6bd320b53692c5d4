/*
 * Shows a list of diary essays and wires every tap on each row. initView sets up the
 * CRecyclerView's binder: a request interceptor adds the login user id, cryptonym 0 and this
 * fragment's labels to each fetch, a row listener binds views and attaches handlers, and
 * initAdapter runs last. The handlers open details, preview photos, toggle likes, open an author's
 * page, delete an essay or open a menu. consumerId is shared between the row's more button, which
 * sets it, and onViewClick's shield branch, which sends it in a blacklist request. onNotifyUpdate
 * reloads the list or refreshes a single row in response to tagged notifications.
 */
package com.valnefen.depression.fragment.diary

import android.os.Bundle
import android.view.View
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import app.listener.MakerListener
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import bind.convert.Convert
import data.JsonCache
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import utils.WebViewUtil
import view.CFragment
import view.CImageView
import view.CRecyclerView
import view.CTextView

open class NewDiaryFgmV3 : BaseFragment() {

    /**
     * Assigned only in initView. If onNotifyUpdate or onViewClick runs before that, the
     * uninitialized access throws and is passed to handleException.
     */
    lateinit var homeRecycle: CRecyclerView
    /**
     * Holds the author id of the row whose more button was tapped last. It stays "" until such a
     * tap.
     */
    var consumerId = ""

    override fun initView() {
        super.initView()

        setTitle(getString(R.string.str_app_talk))
        hideBackBtn()

        homeRecycle = findViewById(R.id.lv_app) as CRecyclerView
        homeRecycle.also {
            it.convertViewId = R.layout.cell_diary_v3
            it.recyclerBinder.setUnique(getString(R.string.api_essay_list_v4))
            it.recyclerBinder.setMakerIntercept(object : MakerListener() {
                // Runs before each request the binder sends. labels is read from contentData at
                // that moment, so the labels value this fragment was given filters every load;
                // optString yields "" when the key is absent.
                override fun beforeExecute(maker: ExecuteMaker) {
                    super.beforeExecute(maker)
                    maker.putParam("consumerid", UserEntity.getLoginUserID())
                    maker.putParam("cryptonym", 0)
                    maker.putParam("labels", contentData.optString("labels"))
                }
            })
            it.recyclerBinder.setOnSetDataListener(object :
                RecyclerBinder.OnSetDataListener<JSONObject>() {

                override fun setData(
                    position: Int,
                    cell: ViewHolder,
                    item: JSONObject,
                    entity: JSONObject
                ) {

                    val tvContent =
                        (cell.findView(R.id.tv_diary_content) as CTextView).apply {
                            // The content view is switched to HTML mode for version-2 items before
                            // super.setData binds the row.
                            val isV2 = item.optInt("version") == 2
                            setHtmlText(isV2)
                        }

                    super.setData(position, cell, item, entity)
                    val lableView = cell.findView(R.id.lyo_diary_label)
                    val labels = contentData.optString("labels")
                    // Rows are recycled, so the label's visibility and click listener are reset on
                    // every bind; otherwise a listener from an earlier row would linger.
                    lableView?.visibility = View.VISIBLE
                    lableView?.setOnClickListener(null)
                    lableView?.isClickable = false
                    // The label is hidden on every row when this fragment's labels is "2", and on
                    // any row with no labels. When reftype is 4 the label is shown but does
                    // nothing on tap. Otherwise a tap opens NewDiaryFgm filtered by that row's
                    // labels.
                    if (labels == "2" || item.optString("labels").isNullOrEmpty()) {
                        lableView?.visibility = View.GONE
                    } else if (item.optInt("reftype") != 4) {
                        lableView.setOnClickListener {
                            startFragment2(
                                NewDiaryFgm().apply {
                                    transferData("labels",item.optString("labels"))
                                },
                            )
                        }
                    }

                    // The photo list is built only when the image is tapped. Items whose version
                    // is not "1" get their image paths parsed out of the HTML content. Version-"1"
                    // items take the "photo" field of each photo_arr entry, in order.
                    var photos = emptyList<String>()
                    val ivPhoto = cell.findView(R.id.iv_photo) as CImageView
                    ivPhoto.setOnClickListener {
                        if (item.optString("version") != "1") {
                            photos = WebViewUtil.getImagePath(item?.optString("content"))
                        } else {
                            photos = ArrayList()
                            val photoArr = item.optJSONArray("photo_arr")
                            for (i in 0 until photoArr.length()) {
                                val itemAt = photoArr.getJSONObject(i)
                                (photos as ArrayList<String>).add(itemAt.optString("photo"))
                            }
                        }

                        // The preview starts at the tapped image's mappingValue within photos. If
                        // that value is not in the list, indexOf passes -1.
                        PhotoPickLogic.openPreview(
                            this@NewDiaryFgmV3,
                            photos.indexOf(ivPhoto.mappingValue), photos
                        )
                    }

                    (cell.findView(R.id.rv_eval) as CRecyclerView?)?.recyclerBinder?.setOnSetDataListener(
                        object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                            // These are rows of the nested rv_eval list. A tap on one opens the
                            // parent essay's detail, not the child's, passing the outer item and
                            // its adapter position.
                            override fun setData(
                                childPosition: Int,
                                childCell: ViewHolder?,
                                childItem: JSONObject?,
                                childEntity: JSONObject?
                            ) {
                                super.setData(childPosition, childCell, childItem, childEntity)
                                childCell?.itemView?.setOnClickListener {
                                    if (isBusy) return@setOnClickListener
                                    startFragment2(
                                        NewDiaryDetailFgm().apply {
                                            transferData("diary", item)
                                            transferData("position", position)
                                        })
                                }
                            }
                        })
                    /**
                     * 设置点击事件
                     */
                    tvContent.setOnClickListener {
                        if (isBusy) return@setOnClickListener
                        startFragment2(
                            NewDiaryDetailFgm().apply {
                                transferData("diary", item)
                                transferData("position", position)
                            })

                    }
                    cell.itemView?.apply {
                        /**
                         * 设置点击事件
                         */
                        setOnClickListener {
                            if (isBusy) return@setOnClickListener
                            startFragment2(
                                NewDiaryDetailFgm().apply {
                                    transferData("diary", item)
                                    transferData("position", position)
                                })
                        }
                    }


                    //点赞
                    val likeView = cell.findView(R.id.tv_ss_like) as CTextView

                    /**
                     * 设置点赞事件
                     */
                    cell.findView(R.id.lyo_ss_like).setOnClickListener {
                        if (isBusy) return@setOnClickListener
                        // The like layout's selected state stands for the current like state.
                        // While it is unselected a tap sends a like, and while selected a tap
                        // sends an unlike.
                        if (!it.isSelected) {
                            SocialRequestHelper.likeEssay(item.optString("essayid"),
                                object : LoadingCallback(this@NewDiaryFgmV3) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        // Only after the server succeeds is the count taken from
                                        // the displayed text and stepped. For example, "12"
                                        // becomes 13, and text that cannot be parsed counts as 0
                                        // and becomes 1. is_like is then set on the same item, the
                                        // item is handed to JsonCache, and bindAttrs redraws the
                                        // count from it.
                                        it.isSelected = true
                                        item.put("like_sum",
                                            Convert.toIntegerOr(likeView.text.toString(), 0) + 1)
                                        JsonCache.instance.update(
                                            null,
                                            item.apply { put("is_like", true) }
                                        )
                                        likeView.bindAttrs.applyData(item)
                                    }
                                })
                        } else {
                            SocialRequestHelper.unlikeEssay(item.optString("essayid"),
                                object : LoadingCallback(this@NewDiaryFgmV3) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        // This mirrors the like path: "12" becomes 11, and
                                        // unparsable text gives -1.
                                        it.isSelected = false
                                        item.put("like_sum",
                                            Convert.toIntegerOr(likeView.text.toString(), 0) - 1)
                                        JsonCache.instance.update(
                                            null,
                                            item.apply { put("is_like", false) }
                                        )
                                        likeView.bindAttrs.applyData(item)
                                    }
                                })
                        }
                    }
                    /**
                     * 设置进入用户主页
                     */
                    cell.findView(R.id.user_header)?.setOnClickListener {
                        if (isBusy) return@setOnClickListener
                        // The author's own id opens MineUserDetailFgm. Any other id opens
                        // UserDetailFgm with ownerId set to that author.
                        if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                            startFragment2(MineUserDetailFgm())
                        } else {
                            startFragment2(
                                UserDetailFgm().apply {
                                    ownerId = item.optString("consumerid")
                                })
                        }
                    }
                    /**
                     * 设置点击更多
                     */
                    cell.findView(R.id.user_item_more)?.setOnClickListener {
                        // consumerId is stored before branching because onViewClick's shield
                        // branch reads it later. When the more button is selected, a confirm
                        // dialog deletes the essay. Otherwise the author is loaded and a menu is
                        // shown, wired to this fragment's clickListener.
                        consumerId = item.optString("consumerid")
                        if (it.isSelected) {
                            ConfirmDialog2.create(
                                activity,
                                "",
                                getString(R.string.str_app_delete_tips),
                                object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        SocialRequestHelper.deleteEssay(item.optString("essayid"),
                                            object : LoadingCallback(this@NewDiaryFgmV3) {
                                                override fun onSuccess(response: NetResponse?) {
                                                    super.onSuccess(response)
                                                    // On a successful delete, the row's entity object,
                                                    // the fourth setData argument, is removed from the
                                                    // binder.
                                                    homeRecycle.recyclerBinder.remove(entity)
                                                }
                                            })
                                    }

                                }
                            ).show()
                        } else {
                            SocialRequestHelper.loadConsumerAndShowMenu(
                                this@NewDiaryFgmV3, position,
                                item.optString("consumerid"), it, item,
                                clickListener
                            )
                        }
                    }
                }
            })
            // The callback is set and initAdapter is called only after all listeners are in place,
            // so the first load already has the interceptor and the row binding.
            it.recyclerBinder.setConnectCallback(LoadingCallback(this))
            it.recyclerBinder.initAdapter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // creation runs.
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A null tag returns at once. notify_refresh always reloads. notify_create and
            // notify_delay_load load only when the list is still empty, so a filled list is not
            // reset.
            when (notifyUpdateEntity.notifyTag ?: return) {
                "notify_refresh" -> {
                    homeRecycle.recyclerBinder.loadNew()
                }
                "notify_create",
                "notify_delay_load" -> {
                    if (!homeRecycle.recyclerBinder.isEmpty) return
                    homeRecycle.recyclerBinder.loadNew()
                }
                "notify_refresh_item" -> {
                    // obj must be an Int row position. Any other type throws a ClassCastException,
                    // which is caught below.
                    homeRecycle.recyclerBinder.notifyItemChanged(notifyUpdateEntity.obj as Int)
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        try {
            super.onViewClick(view)
            when (view?.id) {
                R.id.tv_member_shield -> {
                    // Blacklists the author stored in consumerId on behalf of the logged-in user.
                    // On success a warning is shown, and the adapter is re-initialized and
                    // reloaded so the list is rebuilt from a fresh load.
                    val maker = ExecuteMaker()
                    maker.setPostName(getString(R.string.api_relation_black))
                    maker.putParam("consumerid", consumerId)
                    maker.putParam("ownerid", UserEntity.getLoginUserEntity().consumerId)
                    maker.setListener(object : LoadingCallback(this@NewDiaryFgmV3) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            showWarningRes(R.string.str_app_text20031)
                            homeRecycle.recyclerBinder.initAdapter()
                            homeRecycle.recyclerBinder.loadNew()
                        }
                    })
                    maker.execute()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

}
