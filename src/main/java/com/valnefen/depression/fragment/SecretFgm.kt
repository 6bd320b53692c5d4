/*
 * Shows a server-loaded list of posts in a recycler view and wires each cell's taps to preview,
 * detail, follow, profile and per-post actions. Every list request gets the logged-in user's
 * consumerid through ConsumerIdInterceptor. Tapping a cell's more button stores that post's author
 * in targetConsumerId, and onViewClick later reads it to post the block request for
 * tv_member_shield. Notifications sent to the fragment can refresh one row, reload the page, or
 * load only when the list is empty. onCreate must set the layout before initView runs, because
 * initView finds R.id.lv_app in it.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import app.listener.MakerListener
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONException
import org.json.JSONObject
import utils.WebViewUtil
import view.CFragment
import view.CImageView
import view.CRecyclerView

/**
 * Declared open, so subclasses inherit the list setup, notification handling and block action.
 */
open class SecretFgm : BaseFragment() {

    // 当前操作的用户id
    var targetConsumerId = ""

    // 列表View
    lateinit var homeRecycle: CRecyclerView

    /**
     * The binder is configured first (cell layout, list URL, interceptor, bind listener, connect
     * callback), and initAdapter comes last, after all of these are set.
     */
    override fun initView() {
        super.initView()

        // 编辑顶部标题
        setTitle(getString(R.string.str_app_text20208))
        
        // 获取列表View
        homeRecycle = findViewById(R.id.lv_app) as CRecyclerView

        // 设置列表cell布局
        homeRecycle.convertViewId = R.layout.cell_secret

        // 设置接口列表地址
        homeRecycle.recyclerBinder.setUnique(
            getString(R.string.api_secret_list)
        )

        // 设置请求拦截器, 在请求的时候入参放入 消费者id
        homeRecycle.recyclerBinder.setMakerIntercept(
            ConsumerIdInterceptor()
        )

        // 设置列表赋值的回调
        homeRecycle.recyclerBinder.setOnSetDataListener(
            object : RecyclerBinder.OnSetDataListener<JSONObject>() {

                // Runs for each bound row. item is that row's JSON. entity is passed back to
                // recyclerBinder.remove when the post is deleted.
                @Throws(JSONException::class)
                override fun setData(position: Int, cell: ViewHolder, item: JSONObject, entity: JSONObject) {
                    super.setData(position, cell, item, entity)

                    val iv_photo = cell.getView(R.id.iv_photo) as CImageView
                    // 点击图片, 预览帖子中的图片
                    iv_photo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // The image list is rebuilt from the post's content string on every
                            // tap, not cached per cell.
                            val photos: MutableList<String> = WebViewUtil.getImagePath(
                                item.optString("content")
                            )
                            // Content with no image paths gives nothing to preview, so
                            // openPreview is never called with an empty list.
                            if (photos.isEmpty()) {
                                return
                            }

                            val clickItem = iv_photo.mappingValue
                            // indexOf gives -1 when the tapped image's mappingValue is not among
                            // the paths parsed from content, and that -1 goes to openPreview
                            // unchanged.
                            val clickItemIndex = photos.indexOf(clickItem)

                            PhotoPickLogic.openPreview(
                                this@SecretFgm,
                                clickItemIndex,
                                photos
                            )
                        }
                    })

                    // 点击整个cell
                    cell.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // When isBusy() is true the tap does nothing, so no detail page is
                            // stacked.
                            if (isBusy()) {
                                return
                            }

                            // 打开详情页面
                            val fgm: CFragment = SecretDetailFgm()
                            // The detail page gets the row JSON and the adapter position this cell
                            // had when it was bound.
                            fgm.transferData("secret" , item)
                            fgm.transferData("position" , position)
                            startFragment2(fgm)
                        }
                    })

                    // 触发关注/取消关注
                    cell.getView(R.id.home_person_detail_attention)
                        ?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Unlike the other cell taps, this one has no isBusy check. It
                                // forwards the tapped view and the row JSON to toggleAttention.
                                SocialRequestHelper.toggleAttention(v!!, item, this@SecretFgm)
                            }
                        })

                    // 打开用户页
                    cell.getView(R.id.user_header)
                        ?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {

                                if (isBusy()) {
                                    return
                                }

                                // 判断是否是自己
                                if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                                    // 点击自己, 打开 MineUserDetailFgm
                                    startFragment2(MineUserDetailFgm())
                                } else {

                                    val fgm = UserDetailFgm()
                                    fgm.ownerId = item.optString("consumerid")

                                    // 点击其他人, 打开 UserDetailFgm
                                    startFragment2(fgm)
                                }
                            }
                        })

                    // 更多操作
                    cell.getView(R.id.user_item_more)
                        ?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {


                                // This is set on every tap of the more button, before either
                                // branch runs. A later block request therefore targets the author
                                // of the post whose more button was tapped last.
                                targetConsumerId = item.optString("consumerid")

                                // The view's selected state chooses the path: when selected,
                                // delete after confirmation; otherwise load the consumer and show
                                // the menu.
                                if (v!!.isSelected) {
                                    // 删除帖子

                                    ConfirmDialog2.create(
                                        activity,
                                        "",
                                        getString(R.string.str_app_delete_tips),
                                        object : View.OnClickListener{
                                            override fun onClick(v: View?) {


                                                // Inside this listener, v refers to the dialog's
                                                // button, not to the outer more view. The essay id
                                                // is read from the row JSON when the dialog is
                                                // confirmed.
                                                val essayId = item.optString("essayid")
                                                SocialRequestHelper.deleteEssay(
                                                    essayId,
                                                    object : LoadingCallback(this@SecretFgm) {

                                                        override fun onSuccess(response: NetResponse?) {
                                                            // The row is removed locally only after the delete
                                                            // request succeeds. On failure the cell stays in the
                                                            // list.
                                                            super.onSuccess(response)


                                                            // 删除列表中的cell
                                                            homeRecycle.recyclerBinder.remove(entity)
                                                        }

                                                    })
                                            }
                                        }).showDialog()

                                } else {

                                    // 显示 PopMenu 上的内容做不同的操作
                                    SocialRequestHelper.loadConsumerAndShowMenu(
                                        this@SecretFgm,
                                        position,
                                        item.optString("consumerid"),
                                        v,
                                        item,
                                        clickListener
                                    )
                                }
                            }
                        })
                }

            }
        )

        // 设置请求回调
        homeRecycle.recyclerBinder.setConnectCallback(LoadingCallback(this))

        // 初始化适配器
        homeRecycle.recyclerBinder.initAdapter()
    }

    /**
     * The layout is supplied before super.onCreate, so R.id.lv_app exists when initView looks it
     * up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 传入布局
        setContentView(R.layout.lyo_lv_base2)

        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)

            // A notification with no tag is ignored.
            val notifyTag = notifyUpdateEntity.notifyTag ?: return

            when (notifyTag) {
                // 刷新指定位置的item
                "notify_refresh_item" -> {
                    // obj must be an Int row position. Any other type throws ClassCastException,
                    // which the catch below passes to handleException.
                    homeRecycle.recyclerBinder.notifyItemChanged(notifyUpdateEntity.obj as Int)
                }
                // 创建了帖子, 列表为空时加载数据
                "notify_create" -> loadIfEmpty()
                // 刷新当前页
                "notify_refresh" -> homeRecycle.recyclerBinder.loadNew()
                // 延迟加载, 列表为空时加载数据
                "notify_delay_load" -> loadIfEmpty()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View?) {
        try {
            super.onViewClick(v)

            // A null view matches no branch, so nothing happens.
            when (v?.id) {
                R.id.tv_member_shield -> {
                    val maker = ExecuteMaker()
                    // 设置拉黑接口
                    maker.setPostName(getString(R.string.api_relation_black))
                    // 请求参数里加入被拉黑的用户和当前登录用户
                    maker.putParam("consumerid", targetConsumerId)
                    // ownerid is the logged-in user and consumerid is the user being blocked,
                    // taken from targetConsumerId.
                    val user = UserEntity.getLoginUserEntity()
                    maker.putParam("ownerid", user.consumerId)
                    maker.setListener(object : LoadingCallback(this) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            // 展示已拉黑
                            showWarningRes(R.string.str_app_text20031)
                            // 重新加载页(拉黑后, 这个人的帖子应该消失)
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

    /**
     * Loads only when the binder has no rows. A list that already has data is left as it is.
     */
    private fun loadIfEmpty() {
        if (homeRecycle.recyclerBinder.isEmpty) {
            homeRecycle.recyclerBinder.loadNew()
        }
    }

    /**
     * This is a nested class, not an inner one, so it holds no fragment reference. It adds
     * consumerid on every request the list binder makes.
     */
    private class ConsumerIdInterceptor : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)

            // 添加请求参数
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }

}
