/*
 * Group detail screen: the app bar is filled from the "group" object passed in contentData, and
 * the list loads diary entries with the user id and that group's id added to each request. For
 * each row, setData attaches handlers. The photo opens a viewer, and the text or the row opens
 * diary detail. The like area toggles a like and updates the count. The avatar opens the user's
 * own or another profile, and "more" offers delete or a menu. The top-bar icon and the add button
 * use addButton's selected state as group membership. Event-bus tags reload the list, redraw one
 * row, or refill the header from JsonCache.
 */
package com.valnefen.depression.fragment.group

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.fragment.PhotoViewFgm
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.my.AttentionFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import bind.convert.Convert
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CAppBarLayout
import view.CImageView
import view.CRecyclerView
import view.CTextView

/**
 *
 *
 * 功能：小组详情
 */
class GroupDetailFgm : BaseFragment() {

    /**
     * Header binder; filled once in initView and refilled on "notify_refresh_top".
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var appBarLayout: CAppBarLayout
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app_dynamic)
    lateinit var recyclerView: CRecyclerView

    /**
     * Holds the consumerid of the row whose "more" button was last tapped, set through
     * setConsumerId.
     */
    private var consumerId = ""

    /**
     * Its selected state stands for membership in this group (unselected means not a member).
     * Clicks reach the group_add branch of onViewClick.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.group_add, click = true)
    lateinit var addButton : CImageView

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20118))
        // The edit icon in the top bar routes to the btn_app_topbar_right_ic1 branch of
        // onViewClick.
        rightIconView1.setImageResource(R.drawable.e1_edit_3x)
        rightIconView1.visibility = View.VISIBLE
        rightIconView1.setOnClickListener(clickListener)

        // The group object passed in by the caller drives both the header and the groupid of every
        // list request.
        appBarLayout.layoutBinder.fill(contentData.optJSONObject("group"))
        //设置请求消息体
        recyclerView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            // Both params are read when each request runs, so reloads always use the current login
            // id and the passed group's id.
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("groupid",contentData.optJSONObject("group").optString("groupid"))
            }
        })
        // Called for each bound row. The row's own item and position are captured by the listeners
        // set here, and rebinding a recycled cell replaces the old listeners.
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, cell: ViewHolder, item: JSONObject, entity: JSONObject) {
                super.setData(position, cell, item, entity)
                // The viewer receives a one-path list built from the photo's mapped value, so
                // initialIndex 0 is the only valid index.
                val photo = cell.findView(R.id.iv_photo) as CImageView
                photo.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View) {
                        val arrayList = ArrayList<String>()
                        arrayList.add(photo.mappingValue)
                        val photoFgm = PhotoViewFgm()
                        photoFgm.saveEnabled=true
                        photoFgm.setPhotoPaths(arrayList)
                        photoFgm.setTopHidden(true)
                        photoFgm.initialIndex = 0
                        startFragment2(photoFgm)
                    }

                })
                // The text and the whole row open the same diary detail screen with the row's item
                // and position.
                val tv_content = cell.findView(R.id.tv_diary_content)
                tv_content?.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (isBusy()){
                            return
                        }
                        val fgm = NewDiaryDetailFgm()
                        fgm.transferData("diary",item)
                        fgm.transferData("position",position)
                        startFragment2(fgm)
                    }
                })

                val cellView = cell.itemView
                if (cellView != null){
                    cellView.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            if (isBusy()){
                                return
                            }
                            val diaryDetailFg = NewDiaryDetailFgm()
                            diaryDetailFg.transferData("diary",item)
                            diaryDetailFg.transferData("position",position)
                            startFragment2(diaryDetailFg)
                        }
                    })
                }

                val tv_ss_like = cell.findView(R.id.tv_ss_like) as CTextView
                //点赞和取消赞
                cell.findView(R.id.lyo_ss_like).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The like area's selected state records whether this user already likes
                        // the entry. It is flipped only after the server call succeeds.
                        if (!v!!.isSelected){
                            val essayid = item.optString("essayid")
                            SocialRequestHelper.likeEssay(essayid, object : LoadingCallback(this@GroupDetailFgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    v.isSelected = true
                                    // The new count comes from the displayed text rather than the
                                    // item. For example, "12" becomes 13, and text that is not a
                                    // number counts as 0, giving 1.
                                    val likeSum = Convert.toIntegerOr(tv_ss_like.text.toString(), 0) + 1
                                    item.put("like_sum", likeSum)
                                    // JSONObject.put returns the same object, so the cache
                                    // receives the row item with the new like_sum and is_like. The
                                    // text view is then rebound from it.
                                    JsonCache.instance.update(null, item.put("is_like", true))
                                    tv_ss_like.bindAttrs.applyData(item)
                                }
                            })
                        }else{
                            val essayid = item.optString("essayid")
                            SocialRequestHelper.unlikeEssay(essayid, object : LoadingCallback(this@GroupDetailFgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    v.isSelected = false
                                    // Unliking subtracts one from the displayed count, for example
                                    // "12" becomes 11.
                                    val likeSum = Convert.toIntegerOr(tv_ss_like.text.toString(), 0) - 1
                                    item.put("like_sum", likeSum)
                                    JsonCache.instance.update(null, item.put("is_like", false))
                                    tv_ss_like.bindAttrs.applyData(item)
                                }
                            })
                        }
                    }

                })

                val user_header = cell.findView(R.id.user_header)
                if (user_header != null){
                    user_header.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            if (isBusy()){
                                return
                            }
                            // The user's own entries open their own profile screen. Any other
                            // author opens UserDetailFgm with ownerId set.
                            if (FieldInterceptor.isOwner(item.optString("consumerid"))){
                                startFragment2(MineUserDetailFgm())
                            }else{
                                val userDetailFragment = UserDetailFgm()
                                userDetailFragment.ownerId = item.optString("consumerid")
                                startFragment2(userDetailFragment)
                            }
                        }
                    })
                }
                val user_item_more = cell.findView(R.id.user_item_more)
                if (user_item_more != null){
                    //"更多"
                    user_item_more.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(userItemMore: View?) {
                            // If the button is selected, a delete confirmation is shown. Otherwise
                            // the author is looked up and an action menu is shown for this row.
                            setConsumerId(item.optString("consumerid"))
                            //展示删除弹窗
                            if (userItemMore!!.isSelected){
                                ConfirmDialog2.create(activity,"",getString(R.string.str_app_delete_tips),object :View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        val essayid = item.optString("essayid")
                                        SocialRequestHelper.deleteEssay(essayid,object :
                                            LoadingCallback(this@GroupDetailFgm) {
                                            override fun onSuccess(response: NetResponse?) {
                                                super.onSuccess(response)
                                                // On a successful delete, the row's entity is
                                                // removed from the list without reloading.
                                                recyclerView.recyclerBinder.remove(entity)
                                            }
                                        })
                                    }
                                }).animateIn()
                                // Returning here keeps the action menu from opening together with
                                // the delete dialog.
                                return
                            }
                            //弹出操作菜单
                            SocialRequestHelper.loadConsumerAndShowMenu(this@GroupDetailFgm,position,item.optString("consumerid"),userItemMore,item,clickListener)
                        }
                    })
                }

            }

        })
    }

    /**
     * Registers tv_user_attention for click handling, whose branch in onViewClick opens
     * AttentionFgm.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_user_attention])
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_group_detail)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // Notifications without a tag are ignored.
            val notifyTag = notifyUpdateEntity.notifyTag ?: return
            when(notifyTag){
                "notify_create",
                "notify_refresh_on_resume" ->{
                    recyclerView.recyclerBinder.loadNew()
                }
                "notify_refresh_item" -> {
                    // The event's obj must be an Int row position. Any other type throws, and the
                    // catch below hands it to handleException.
                    recyclerView.recyclerBinder.notifyItemChanged(notifyUpdateEntity.obj as Int)
                }
                "notify_refresh_top"->{
                    // Looks up the cached version of the group object so edits made elsewhere show
                    // up in the header.
                    appBarLayout.layoutBinder.fill(JsonCache.instance.getByPath(this,contentData.optJSONObject("group")))
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        try {
            super.onViewClick(v)
            when(v.id){
                R.id.btn_app_topbar_right_ic1->{
                    if (isBusy()){
                        return
                    }
                    // Non-members get a join prompt. Confirming calls setGroupMember with true and
                    // asks GroupListFgm to refresh.
                    if (!addButton.isSelected){//没有在群内
                        ConfirmDialog2.create(activity,"",getString(R.string.str_app_text20139),object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                val group = contentData.optJSONObject("group")
                                SocialRequestHelper.setGroupMember(group, this@GroupDetailFgm,true,0)
                                EventBus.post(GroupListFgm::class.java,"notify_refresh_on_resume")
                            }
                        }).animateIn()
                        return
                    }
                    //加入我的小组 -发布日记
                    val release = GroupReleaseFgm()
                    release.transferData("group",contentData.optJSONObject("group"))
                    startFragment(release)
                }
                R.id.tv_user_attention->{
                    if (isBusy()){
                        return
                    }
                    startFragment(AttentionFgm())
                }
                R.id.group_add -> {
                    if (isBusy()){
                        return
                    }
                    // Toggles membership. A selected button (member) shows the leave prompt and
                    // passes false, while an unselected one shows the join prompt and passes true.
                    ConfirmDialog2.create(activity,"",if (v.isSelected) getString(R.string.str_app_text20137) else getString(R.string.str_app_text20138),object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            val group = contentData.optJSONObject("group")
                            SocialRequestHelper.setGroupMember(group, this@GroupDetailFgm,!v.isSelected,0)
                            EventBus.post(GroupListFgm::class.java,"notify_refresh_on_resume")
                        }
                    }).animateIn()
                }
            }

        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Called from each row's "more" handler with that entry's consumerid.
     */
    fun setConsumerId(consumerId:String){
        this.consumerId = consumerId
    }
}
