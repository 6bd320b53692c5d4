/*
 * Shows a paged, swipeable list of recommendations in a view pager, loaded from the recommend-list
 * API with the login user, two label filters and a page number. Pull-to-refresh, notifications,
 * blocking a member and binding the last page all go through loadData, which shares page, hasMore
 * and the filters as state. A refresh resets page to 1 and builds a fresh adapter, while load-more
 * appends to the current one, and updatePagination decides after each success whether another page
 * exists. The top-bar button opens a label dialog, and two script-callable methods open an image
 * viewer or an external link.
 */
package com.valnefen.depression.fragment.recommend

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import annotations.ViewAnnotation
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.fragment.PhotoViewFgm
import com.valnefen.depression.R
import com.valnefen.depression.adapter.RecommendAdapter
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.InputDialog
import com.valnefen.depression.dialog.LabelDialog
import com.valnefen.depression.entity.UserEntity
import bind.convert.DateUtils
import entities.NotifyUpdateEntity
import net.NetResponse
import org.json.JSONObject
import app.host.SimpleRefreshListener
import utils.ResourceUtils
import utils.ViewUtil
import view.CHorizontalSmoothRefreshLayout
import view.CTextView
import view.CViewPager
import java.util.ArrayList

// 推荐列表
open class NewRecommendFgm: BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.vp_index)
    lateinit var mVp: CViewPager

    @ViewAnnotation.FindAnnotation(id = R.id.refresh_layout)
    lateinit var mRefreshLayout: CHorizontalSmoothRefreshLayout

    lateinit var mTvTips: CTextView
    lateinit var inputDialog: InputDialog
    lateinit var inputDialogRe: InputDialog
    /**
     * Consumer id sent with the block request from tv_member_shield; nothing in this class assigns
     * it, so it stays empty unless set from outside.
     */
    var targetId: String = ""

    //筛选标签，收到通知更新时补充
    private var labelFilter: String = "%"
    /**
     * Both filters start as a bare %; a notification wraps its value in % on both sides, e.g. obj
     * sleep gives %sleep%, and resetAndLoad puts both back to %.
     */
    private var officialLabelFilter: String = "%"

    //当前页码
    var page = 1
    /**
     * Items requested per page; a response shorter than this marks the last page.
     */
    private var pageSize = 5
    /**
     * Once false, loadData sends no load-more request. A refresh sets it back to true.
     */
    private var hasMore = true

    /**
     * Replaced by a new instance on every successful refresh, so old items are dropped by swapping
     * the adapter rather than by clearing it.
     */
    protected var recommendAdapter: RecommendAdapter? = null

    @SuppressLint("AddJavascriptInterface")
    override fun initView() {
        super.initView();
        mTvTips = findViewById(R.id.tv_tips) as CTextView
        page = 1
        setTitle(getString(R.string.str_app_recommend))
        mBtnRightTxt.text = getString(R.string.str_app_text20070)
        mBtnRightTxt.setTextColor(ResourceUtils.getColorById(R.color.app_theme))
        mBtnRightTxt.setOnClickListener(clickListener)
        mBtnRightTxt.visibility = View.VISIBLE
        hasMore = true

        inputDialog = InputDialog(this)
        inputDialogRe = InputDialog(this)

        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefreshing() {
                //下拉刷新
                loadData(true)
            }

            override fun onLoadingMore() {
                //上拉加载更多
                loadData(false)
            }
        });
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(com.valnefen.depression.R.layout.lyo_app_22)
        super.onCreate(savedInstanceState)
    }

    /**
     * Each tag triggers a refresh; the two filter tags change only their own filter, so a filter
     * set by an earlier notification stays applied until resetAndLoad.
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_refresh" -> {
                    this.labelFilter = "%" + notifyUpdateEntity.obj + "%"
                    loadData(true)
                }
                "notify_refresh2" -> {
                    this.officialLabelFilter = "%" + notifyUpdateEntity.obj + "%"
                    loadData(true)
                }
                "notify_create" -> {
                    loadData(true)
                }
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.btn_app_topbar_right_txt -> {
                LabelDialog(this).show()
            }
            // Blocks targetId for the login user; on success both filters are cleared and the list
            // reloads from page 1.
            R.id.tv_member_shield -> {
                val maker = ExecuteMaker()
                maker.setPostName(getString(com.valnefen.depression.R.string.api_relation_black))
                maker.putParam("consumerid", this.targetId)
                maker.putParam("ownerid", UserEntity.getLoginUserEntity().consumerId)
                maker.setListener(object : LoadingCallback(this) {
                    override fun onSuccess(nr: NetResponse?) {
                        super.onSuccess(nr)
                        showWarningRes(R.string.str_app_text20031)
                        resetAndLoad()
                    }
                })
                maker.execute()
            }
        }
    }

    /**
     * 打开图片
     */
    @JavascriptInterface
    fun openImage(img: String) {
        // Callable from page scripts through the JavascriptInterface annotation; the single path
        // is wrapped in a list for PhotoViewFgm, with saving on and its top bar hidden.
        val paths = ArrayList<String>()
        paths.add(img)
        val pv = PhotoViewFgm()
        pv.setPhotoPaths(paths)
        pv.saveEnabled = true
        pv.setTopHidden(true)
        startFragment2(pv)
    }

    /**
     * 打开链接
     */
    @JavascriptInterface
    fun openLink(link: String) {
        // The link opens in whatever activity handles ACTION_VIEW for the parsed URI; if none
        // does, the ActivityNotFoundException goes to handleException instead of escaping.
        val uri: Uri = Uri.parse(link)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            handleException(e)
        }
    }

    fun initAdapter() {
        recommendAdapter = object : RecommendAdapter(this) {
            // Triggers load-more when the last page is bound; e.g. with 5 items, binding position
            // 4 calls loadData(false), which returns at once when hasMore is false.
            override fun bindItem(view: View, position: Int) {
                // 显示到最后一页时加载下一页
                val adapter = this@NewRecommendFgm.recommendAdapter
                if (adapter != null && position + 1 == adapter.count) {
                    loadData(false)
                }
            }
        }
        mVp.adapter = recommendAdapter
        mVp.setOffscreenPageLimit(2)
        mVp.setPageMargin(ViewUtil.dp(activity, 10f))
    }

    /**
     * Guards run in order: busy first, then no more pages for a load-more; a refresh always passes
     * the second guard and re-enables load-more before the request is built.
     */
    protected open fun loadData(refresh: Boolean) {
        if (isBusy()) {
            return
        }

        if (!refresh && !hasMore) {
            return
        }

        if (refresh) {
            page = 1
            hasMore = true
            mRefreshLayout.setDisableLoadMore(false)
        }

        val maker =ExecuteMaker()
        maker.setPostName(getString(R.string.api_recommend_list))
        maker.putParam("consumerid", UserEntity.getLoginUserID())
        maker.putParam("labels", labelFilter)
        maker.putParam("officialLabels", officialLabelFilter)
        // The request asks for the page current at send time; updatePagination advances it only
        // after a full page comes back.
        maker.putParam("p", page)
        maker.putParam("ps", pageSize)
        maker.setListener(object: LoadingCallback(this) {
            override fun onFail(nr: NetResponse?) {
                super.onFail(nr)
                showErrorTips()
            }

            override fun onStart() {
                super.onStart()
                mTvTips.visibility = View.GONE
            }

            override fun onSuccess(nr: NetResponse?) {
                super.onSuccess(nr)
                try {
                    // page is still the requested page here because updatePagination runs later;
                    // an empty first page shows the empty tip, yet the adapter is still rebuilt
                    // below.
                    if (page == 1) {
                        if (nr?.list.isNullOrEmpty()) {
                            showEmptyTips()
                        }
                    }

                    // A refresh swaps in a new adapter before items are added, so the new list
                    // holds only this response.
                    if (refresh) {
                        initAdapter()
                    }

                    // A response without a list is treated as an empty last page.
                    updatePagination(nr?.list?.size ?: 0)
                    nr?.list?.let { recommendAdapter?.addItems(it) }
                    mRefreshLayout.refreshComplete()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
        maker.execute()
    }

    /**
     * With pageSize 5: a response of 5 items moves page from 2 to 3; 3 items leaves page at 2,
     * sets hasMore false and disables load-more on the layout.
     */
    protected fun updatePagination(listCount: Int) {
        if (listCount < pageSize) {
            hasMore = false
            mRefreshLayout.setDisableLoadMore(!hasMore)
        } else {
            page++
        }
    }

    /**
     * The error tip appears only when nothing is loaded; with items already shown, a failed page
     * leaves the list as it is.
     */
    protected fun showErrorTips() {
        if (recommendAdapter != null) {
            if (recommendAdapter!!.count > 0) {
                return
            }
        }

        mTvTips.visibility = View.VISIBLE
        mTvTips.text = getString(com.valnefen.depression.R.string.str_net_error)
    }

    protected fun showEmptyTips() {
        mTvTips.visibility = View.VISIBLE
        mTvTips.text = getString(com.valnefen.depression.R.string.str_net_empty)
    }

    /**
     * 重置参数，重新加载
     */
    fun resetAndLoad() {
        labelFilter = "%"
        officialLabelFilter = "%"
        loadData(true)
    }

    // 构建评论发布json参数
    fun buildCommentJson(content: String, re_name: String, evalId: String?): JSONObject {
        // Every value except content and re_name goes through a string template, so the ids, name,
        // avatar and time are sent as text.
        val params = JSONObject()
        params.put("consumerid", "${UserEntity.getLoginUserID()}")
        params.put("name", "${UserEntity.getLoginUser().optString("name")}")
        params.put("avatar", "${UserEntity.getLoginUser()?.optString("avatar")}")
        params.put("content", content)
        params.put("evalid", "${evalId}")
        params.put("re_name", re_name)
        params.put("crtime", "${DateUtils.nowString()}")

        return params
    }
}
