/*
 * Shows a feed of diary posts behind a front card that flips away to reveal the list, and routes
 * taps on each post to a detail screen, photo preview, like or unlike, user profiles and a
 * delete-or-menu action. initView sets up the list binder: every list request gets the login user
 * id and the two label filters added, and each bound row gets its click handlers. Label taps and
 * other screens reach the fragment through onNotifyUpdate tags, which open RecommendFgm2 with a
 * label filter, update one row, or flip and reload. The more button stores targetUserId, which
 * onViewClick later reads when the block menu item is tapped, so that tap must come first.
 */
package com.valnefen.depression.fragment.recommend

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.convert.Convert
import bind.maker.ExecuteMaker
import app.listener.MakerListener
import app.host.SimpleRefreshListener
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.LabelDialog
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import net.NetResponse
import obj.CApplication
import obj.ViewHolder
import org.json.JSONObject
import utils.WebViewUtil
import view.CFragment
import view.CImageView
import view.CRecyclerView
import view.CSmoothRefreshLayout
import view.CTextView
import view.LabelsView

class RecommendFgm : BaseFragment() {

    /**
     * Assigned in initView; before then any access throws, and refreshList absorbs that.
     */
    lateinit var homeRecycle: CRecyclerView

    /**
     * Found by the same id, R.id.sr_recommend, that recommendRefresh is annotated with. This
     * reference carries the refresh listener, while recommendRefresh is the flip target.
     */
    lateinit var srRecommend: CSmoothRefreshLayout

    @ViewAnnotation.FindAnnotation(id = R.id.sr_recommend)
    private var recommendRefresh: CSmoothRefreshLayout? = null

    /**
     * Front card that flips out on the first startFlipAnimation; initView sets its mappingValue to
     * the login user's recommend_url.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var diaryFront: CImageView? = null
    private var flipOutAnimator: AnimatorSet? = null
    private var flipInAnimator: AnimatorSet? = null
    /**
     * Set after the first flip, so later calls to startFlipAnimation only reload the list.
     */
    private var flipped = false

    /**
     * Sent as the labels parameter on every list request; starts as "%".
     */
    private var labelFilter: String = "%"

    /**
     * Sent as the official_labels parameter; reset to "%" before a notify_refresh opens
     * RecommendFgm2.
     */
    private var officialLabelFilter: String = "%"

    /**
     * User id of the post whose more button was tapped last. The block request in onViewClick
     * reads it, so it must be set before that menu item is used.
     */
    private var targetUserId: String = ""

    /**
     * Loads the out and in flip animators and sets the camera distance of both flipping views to
     * density × 16000. For example, a density-2.0 screen gives 32000, so the rotation is drawn
     * without strong perspective stretch.
     */
    private fun initFlipAnimators() {
        flipOutAnimator = AnimatorInflater.loadAnimator(CApplication.appContext, R.animator.card_flip_right_out) as AnimatorSet
        flipInAnimator = AnimatorInflater.loadAnimator(CApplication.appContext, R.animator.card_flip_left_in) as AnimatorSet
        val scale = CApplication.appContext.resources.displayMetrics.density * 16000
        diaryFront?.cameraDistance = scale
        recommendRefresh?.cameraDistance = scale
    }

    fun getLabelFilter(): String {
        return labelFilter
    }

    fun getOfficialLabelFilter(): String {
        return officialLabelFilter
    }

    /**
     * Reloads from the first page through the binder. The catch also covers homeRecycle not yet
     * being assigned, because reading an uninitialized lateinit throws, so a call before initView
     * does nothing.
     */
    fun refreshList() {
        try {
            homeRecycle.recyclerBinder.loadNew()
        } catch (ex: Exception) {
        }
    }

    /**
     * Flips the front card over to the list the first time, then reloads the list.
     */
    fun startFlipAnimation() {
        if (!flipped) {
            initFlipAnimators()
            flipOutAnimator?.setTarget(diaryFront)
            flipInAnimator?.setTarget(recommendRefresh)
            // Both animators start together, so the card turns out while the list turns in.
            flipOutAnimator?.start()
            flipInAnimator?.start()
            flipped = true
        }
        // Runs on every call, so notify_delay_load reloads the list even after the card has
        // flipped.
        refreshList()
    }

    fun setTargetUserId(targetUserId: String) {
        this.targetUserId = targetUserId
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_recommend))
        diaryFront?.mappingValue = UserEntity.getLoginUser().optString("recommend_url")
        homeRecycle = findViewById(R.id.home_recyclew) as CRecyclerView
        srRecommend = findViewById(R.id.sr_recommend) as CSmoothRefreshLayout
        // Runs before each request the binder makes, so filter changes take effect on the next
        // loadNew or loadMore without rebinding.
        homeRecycle.getRecyclerBinder().setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("labels", getLabelFilter())
                maker.putParam("official_labels", getOfficialLabelFilter())
            }
        })

        // Called for each row the binder shows. item is that row's post JSON, and the listeners
        // below capture item and index, so each one acts on the row it was bound with.
        homeRecycle.getRecyclerBinder().setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(
                index: Int, holder: ViewHolder, item: JSONObject,
                entity: JSONObject
            ) {
                super.setData(index, holder, item, entity)
                val rvPhoto: CRecyclerView = holder.findView(R.id.rv_photo) as CRecyclerView
                val rvLabel: LabelsView = holder.findView(R.id.rv_label) as LabelsView
                rvLabel.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
                    override fun onLabelClick(label: View?, itemObject: JSONObject?) {
                        // Only the plain RecommendFgm reacts to label taps, and only for labels of
                        // type 13000. The notify_refresh2 case of onNotifyUpdate then opens
                        // RecommendFgm2 filtered by that label name.
                        if (fragmentClass == RecommendFgm::class.java) {
                            if (itemObject != null && itemObject.optString("type") == "13000") {
                                EventBus.post(
                                    RecommendFgm::class.java,
                                    "notify_refresh2",
                                    itemObject.optString("name")
                                )
                            }
                        }
                    }
                })

                // The content text and the whole row both open RecommendDetailFgm with the post
                // and its list position.
                holder.findView(R.id.tv_diary_content)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val fgm: CFragment = RecommendDetailFgm()
                            fgm.transferData("diary", item)
                            fgm.transferData("position", index)
                            startFragment2(fgm)
                        }
                    })
                }


                // Gives every photo cell of the inner list a click that opens a preview over all
                // image paths pulled from the post's content.
                rvPhoto.getRecyclerBinder().setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<Any>() {
                    override fun setData(
                        index: Int,
                        innerHolder: ViewHolder?,
                        itemObject: JSONObject?,
                        entity: Any?
                    ) {
                        super.setData(index, innerHolder, item, entity)
                        if (innerHolder != null) {
                            innerHolder.itemView?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val content: String = item.optString("content")
                                    val images: List<String>? = WebViewUtil.getImagePath(content)
                                    val imgPhoto: CImageView =
                                        innerHolder.findView(R.id.iv_cell_photo) as CImageView
                                    // The start index is the position of the tapped cell's
                                    // mappingValue in that list; for example, paths [a, b, c] with
                                    // b tapped opens at 1. With no images, nothing opens.
                                    if (images != null && !images.isEmpty()) {
                                        PhotoPickLogic.openPreview(
                                            this@RecommendFgm, images.indexOf(imgPhoto.getMappingValue()),
                                            images
                                        )
                                    }
                                }
                            })
                        }
                    }
                })

                holder.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val fgm: CFragment = RecommendDetailFgm()
                        fgm.transferData("diary", item)
                        fgm.transferData("position", index)
                        startFragment2(fgm)
                    }
                })

                val likeText = holder.findView(R.id.tv_ss_like) as CTextView
                val likeMenu: View = holder.findView(R.id.lyo_ss_like)
                likeMenu.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Ignores the tap while isBusy() is true.
                        if (isBusy())
                            return

                        // A selected like button means the post is liked, so a tap unlikes it;
                        // otherwise the tap likes it. Selection and counts change only in
                        // onSuccess.
                        if (view.isSelected()) {
                            val essayId = item.optString("essayid")
                            SocialRequestHelper.unlikeEssay(essayId, object : LoadingCallback(this@RecommendFgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    view.setSelected(false)
                                    // The new count comes from the displayed text, not from
                                    // like_sum, with 0 passed as the fallback; for example, text
                                    // "5" becomes 4 here.
                                    var likeCount = Convert.toIntegerOr(likeText.text.toString(), 0)
                                    likeCount = likeCount - 1
                                    item.put("like_sum", likeCount)
                                    // JSONObject.put returns the same object, so the cache
                                    // receives this row's item with is_like now false, and
                                    // applyData redraws the count from it.
                                    JsonCache.instance.update(null, item.put("is_like", false))
                                    likeText.bindAttrs.applyData(item)
                                }
                            })
                        } else {
                            val essayId = item.optString("essayid")
                            SocialRequestHelper.likeEssay(essayId, object : LoadingCallback(this@RecommendFgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    view.setSelected(true)
                                    var likeCount = Convert.toIntegerOr(likeText.text.toString(), 0)
                                    // Mirrors the unlike path: text "5" becomes 6.
                                    likeCount = likeCount + 1
                                    item.put("like_sum", likeCount)
                                    JsonCache.instance.update(null, item.put("is_like", true))
                                    likeText.bindAttrs.applyData(item)
                                }
                            })
                        }
                    }
                })

                // 查看用户详情
                holder.findView(R.id.user_header)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (isBusy())
                                return

                            // Own posts open MineUserDetailFgm with no id; anyone else's post
                            // opens UserDetailFgm for that consumerid.
                            if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                                startFragment2(MineUserDetailFgm())
                            } else {
                                val fgm = UserDetailFgm()
                                val ownerId = item.optString("consumerid")
                                fgm.ownerId = ownerId
                                startFragment2(fgm)
                            }
                        }
                    })
                }

                // 更多操作
                holder.findView(R.id.user_item_more)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val userId = item.optString("consumerid")
                            // Stored before either branch, so the block item handled in
                            // onViewClick knows which user to act on.
                            this@RecommendFgm.setTargetUserId(userId)

                            // A selected more button takes the delete path after confirmation.
                            // Otherwise the user's menu is loaded, and its clicks go to this
                            // fragment's clickListener.
                            if (view.isSelected()) {
                                ConfirmDialog2.create(
                                    activity,
                                    "",
                                    getString(R.string.str_app_delete_tips),
                                    object : View.OnClickListener {
                                        override fun onClick(view: View?) {
                                            val essayId = item.optString("essayid")
                                            SocialRequestHelper.deleteEssay(essayId, object : LoadingCallback(this@RecommendFgm) {
                                                override fun onSuccess(response: NetResponse?) {
                                                    super.onSuccess(response)
                                                    // Removes the row's entity from the binder once the
                                                    // request succeeds, without reloading the list.
                                                    this@RecommendFgm.homeRecycle
                                                        .getRecyclerBinder().remove(entity)
                                                }
                                            })
                                        }
                                    }).show()
                            } else {
                                SocialRequestHelper.loadConsumerAndShowMenu(
                                    this@RecommendFgm, index,
                                    item.optString("consumerid"), view, item,
                                    this@RecommendFgm.clickListener
                                )
                            }
                        }
                    })
                }
            }
        })
        homeRecycle.getRecyclerBinder().setConnectCallback(LoadingCallback(this))

        // Pull to refresh reloads from the start; reaching the end appends the next page.
        srRecommend.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onLoadingMore() {
                homeRecycle.getRecyclerBinder().loadMore()
            }

            override fun onRefreshing() {
                homeRecycle.getRecyclerBinder().loadNew()
            }
        })

        // Called last, after the binder has its intercept and row listener, so the first load made
        // by refreshList already carries the filters and binds rows fully.
        startFlipAnimation()
    }

    override fun onCreate(saved: Bundle?) {
        this.setContentView(R.layout.lyo_recommend_v4)
        super.onCreate(saved)
    }

    override fun onNotifyUpdate(notifyEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyEntity)
            // A notification without a tag is ignored.
            val notifyTag = notifyEntity.getNotifyTag() ?: return
            when (notifyTag) {
                "notify_refresh_item" -> {
                    val binder = homeRecycle.getRecyclerBinder()
                    // obj must be an Int position; any other type throws, and the catch below
                    // passes it to handleException.
                    val position = notifyEntity.obj as Int
                    binder.notifyItemChanged(position)
                }

                "notify_refresh" -> {
                    // Only the plain RecommendFgm responds. For obj "sleep" the label becomes
                    // "%sleep%" and goes to the new fragment's labels, and the official filter
                    // here is reset to "%" before that fragment opens.
                    if (fragmentClass == RecommendFgm::class.java) {
                        val label: String = "%${notifyEntity.obj}%"
                        val newFgm: RecommendFgmV4 = RecommendFgm2()
                        newFgm.labels = label
                        officialLabelFilter = "%"
                        startFragment(newFgm)
                    }
                }

                "notify_delay_load" -> {
                    startFlipAnimation()
                }

                "notify_refresh2" -> {
                    // Unlike notify_refresh, this case has no fragmentClass check. The wrapped
                    // label goes to officialLabels of a RecommendFgm2 opened with startFragment2.
                    val label: String = "%${notifyEntity.obj}%"
                    val newFgm: RecommendFgmV4 = RecommendFgm2()
                    newFgm.officialLabels = label
                    startFragment2(newFgm)
                }

            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    override fun onViewClick(view: View?) {
        try {
            super.onViewClick(view)

            val id = view?.id
            when (id) {
                R.id.btn_app_topbar_right_txt -> {
                    // The top bar's right text opens the label picker.
                    val dialog: LabelDialog = LabelDialog(this)
                    dialog.show()
                }
                R.id.tv_member_shield -> {
                    // Blocks targetUserId for the login user. It holds the last value the more
                    // button stored, or "" if no more button was tapped.
                    val maker = ExecuteMaker()
                    maker.setPostName(getString(R.string.api_relation_black))
                    maker.putParam("consumerid", targetUserId)

                    val userEntity = UserEntity.getLoginUserEntity()
                    maker.putParam("ownerid", userEntity.consumerId)
                    maker.setListener(object : LoadingCallback(this) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            showWarningRes(R.string.str_app_text20031)

                            // The adapter is re-initialised before refreshList reloads from the
                            // first page.
                            this@RecommendFgm.homeRecycle.getRecyclerBinder().initAdapter()
                            refreshList()
                        }
                    })
                    maker.execute()
                }
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

}
