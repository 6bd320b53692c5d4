/*
 * Extends the recommend detail screen for diary posts. Anonymous posts switch the comment cells to
 * an anonymous layout, and version 1 posts make each photo tap open a full-screen viewer. The
 * shield action blocks the post's author through the relation-black API. On success it closes the
 * host activity and posts a notify_refresh_on_resume tag to DiaryFgm.
 */
package com.valnefen.depression.fragment.home

import android.view.View
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.fragment.PhotoViewFgm
import com.valnefen.depression.R
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.diary.DiaryFgm
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm
import event.bus.EventBus
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView

class NewDiaryDetailFgm : RecommendDetailFgm() {

    override fun initView() {
        super.initView()

        if (essay.optBoolean("cryptonym")) {
            // 匿名帖，使用匿名的layout
            commentList.convertViewId = R.layout.cell_eval2
        }

        titleView.text = getString(R.string.str_app_detail)

        // Only version 1 essays get this photo tap handling; other versions keep the behaviour of
        // the base class.
        if (essay.optInt("version") == 1) {
            val photo = findViewById(R.id.rv_photo) as CRecyclerView
            photo.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<Any>() {
                override fun setData(position: Int, holder: ViewHolder?, json: JSONObject?, extra: Any?) {
                    super.setData(position, holder, json, extra)
                    if (holder != null) {
                        holder.itemView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The path list is rebuilt from photo.list at tap time, and
                                // position indexes into that same order. For example, with three
                                // photos, tapping the second one opens the viewer at index 1 of
                                // three paths.
                                val photoList: ArrayList<String> = ArrayList()
                                val listPhote = photo.list
                                for (photoJson in listPhote) {
                                    photoList.add(photoJson.optString("photo"))
                                }
                                val fgm = PhotoViewFgm()
                                fgm.setPhotoPaths(photoList)
                                fgm.setTopHidden(true)
                                fgm.initialIndex = position
                                startFragment2(fgm)
                            }
                        })
                    }
                }
            })
        }
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)

        when (v?.id) {
            R.id.tv_member_shield -> {
                // 屏蔽此人
                // 向接口发送
                val maker = ExecuteMaker()
                maker.setPostName(getString(R.string.api_relation_black))
                // consumerid is the essay's author, who is being blocked, and ownerid is the
                // logged-in user doing the blocking.
                maker.putParam("consumerid", essay.optString("consumerid"))
                val loginUser = UserEntity.getLoginUserEntity()
                maker.putParam("ownerid", loginUser.consumerId)
                maker.setListener(object : LoadingCallback(this) {
                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        showWarningRes(R.string.str_app_text20031)

                        // The detail screen's host is closed first, and DiaryFgm is then sent
                        // notify_refresh_on_resume so its list can refresh when it is shown again.
                        exitHostActivity()
                        EventBus.post(DiaryFgm::class.java, "notify_refresh_on_resume")
                    }
                })
                maker.execute()
            }
        }
    }

    /**
     * Ignores layoutId and always loads lyo_diary_detail_v2.
     */
    override fun setContentView(layoutId: Int) {
        super.setContentView(R.layout.lyo_diary_detail_v2)
    }
}
