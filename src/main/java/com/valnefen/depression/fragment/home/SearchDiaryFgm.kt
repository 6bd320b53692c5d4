/*
 * Reuses NewDiaryFgmV3's diary list as a search screen by forcing the lyo_search layout and
 * pointing the list binder at the essay-search API. Every list request adds the logged-in consumer
 * id and the input text wrapped in % wildcards. Pressing the keyboard's search key closes the
 * keyboard and reloads the list. The right top-bar button is hidden, and its click does nothing.
 */
package com.valnefen.depression.fragment.home

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import app.listener.MakerListener
import bind.maker.ExecuteMaker

import com.valnefen.depression.R
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.diary.NewDiaryFgmV3

/**
 * 以内容模糊搜索
 * @see NewDiaryFgmV3
 */
class SearchDiaryFgm : NewDiaryFgmV3() {
    var searchInput: EditText? = null
        private set

    /**
     * Whatever layout id is requested, lyo_search is always used.
     */
    override fun setContentView(id: Int) {
        super.setContentView(R.layout.lyo_search)
    }

    override fun initView() {
        super.initView()
        showTopBar()
        setTitle(getString(R.string.str_app_search))
        mBtnRightTxt.visibility = View.GONE
        homeRecycle.recyclerBinder.emptyMessage = getString(R.string.str_app_text20192)
        homeRecycle.recyclerBinder.setUnique(getString(R.string.api_essay_search))
        homeRecycle.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                // The text is read at request time; for example, "sad" is sent as "%sad%".
                maker.putParam("search", "%" + searchInput?.text?.toString() + "%")
            }
        })
        // Looked up after the intercept is registered; that is fine because the intercept reads it
        // lazily.
        searchInput = findViewById(R.id.et_search)
        searchInput?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeSoftInput()
                    homeRecycle.recyclerBinder.loadNew()
                }
                // Returning false lets the default editor-action handling run as well.
                return false
            }

        })
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            // The button is hidden in initView, so this case is left empty.
            R.id.btn_app_topbar_right_txt -> {

            }
        }
    }
}
