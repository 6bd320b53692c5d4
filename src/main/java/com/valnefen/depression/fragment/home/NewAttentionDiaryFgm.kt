/*
 * Shows the timeline of followed users' diaries on top of the NewDiaryFgmV3 list, with a title
 * bar, hidden side buttons and a search entry. initView points the list binder at the
 * attention-list API and attaches ConsumerIdInterceptor, so each request the binder makes carries
 * the logged-in user's ID. Tapping the search area opens SearchDiaryFgm.
 */
package com.valnefen.depression.fragment.home

import android.view.View
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.diary.NewDiaryFgmV3

/**
 * 新版：关注时间轴
 */
class NewAttentionDiaryFgm : NewDiaryFgmV3() {

    private var searchView: View? = null

    override fun initView() {
        super.initView()

        showTopBar()
        setTitle(getString(R.string.str_app_attention))
        leftButton?.visibility = View.GONE
        rightTextView.visibility = View.GONE

        // 设置查询接口和其他参数
        homeRecycle.recyclerBinder.setUnique(getString(R.string.api_essay_attention_list))
        homeRecycle.recyclerBinder.setMakerIntercept(ConsumerIdInterceptor())

        this.searchView = findViewById(R.id.lyo_search)
        searchView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Taps that arrive while the fragment is busy open nothing.
                if (isBusy) {
                    return
                }
                val fgm = SearchDiaryFgm()
                startFragment2(fgm)
            }
        })
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {

        }
    }

    /**
     * Ignores the layoutId it is given and always loads lyo_attention_search, the layout that
     * initView searches for lyo_search.
     */
    override fun setContentView(layoutId: Int) {
        super.setContentView(R.layout.lyo_attention_search)
    }

    /**
     * 动态传入consumerId给关注接口
     */
    class ConsumerIdInterceptor() : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            // Runs after the base hook on every execution, so the parameter matches whoever is
            // logged in when the request is sent.
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }
}
