/*
 * Shows one essay in detail: the essay JSON passed in under "diary" is bound into the layout, its
 * HTML content is shown in a web view, and its comments load into a recycler whose requests carry
 * the logged-in consumer and the essay id. Comments, replies, likes on the essay or a comment,
 * deletes, edits, follows, collects and shares each send a request through SocialRequestHelper or
 * ExecuteMaker. On success the handler changes the on-screen count, writes the new value into the
 * essay or comment JSON and JsonCache, and posts "notify_refresh_item" with the list position to
 * three list fragments. The essay object is state shared by all handlers: they change it in place,
 * and onNotifyUpdate replaces it when it reloads. Image and link taps inside the page come back
 * through the JavaScript bridge named NativeMethod into openImage and openLink.
 */
package com.valnefen.depression.fragment.recommend

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.convert.Convert
import bind.convert.DateUtils
import bind.maker.ExecuteMaker
import app.listener.MakerListener
import com.belmero.baselibrary.entity.ConfigEntity
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.InputDialog
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.ActivityReleaseFgm
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.diary.NewDiaryFgmV3
import com.valnefen.depression.fragment.group.GroupDetailFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.home.RecommendReleaseFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import utils.WebViewUtil
import view.CFragment
import view.CLinearLayout
import view.CRecyclerView
import view.CTextView
import view.CWebView2

/**
 * The detail screen for one essay. It is open for subclassing, and fragmentClass is compared with
 * NewDiaryDetailFgm to choose the type code 10 or 20 sent with new comments and replies.
 */
open class RecommendDetailFgm : BaseFragment() {
    /**
     * The author's profile from JsonCache, filled by loadOwnerInfo. It stays null until that
     * request succeeds, and the follow button passes it as it stands.
     */
    var ownerData: JSONObject? = null
    /**
     * Set in initView from contentData "diary", changed in place by the count handlers and
     * replaced by the reload branches of onNotifyUpdate. Reading it before initView throws because
     * it is lateinit.
     */
    lateinit var essay: JSONObject
    /**
     * Dialog for a new top-level comment on the essay; inputDialogRe below is the separate dialog
     * for replying to an existing comment row.
     */
    lateinit var inputDialog: InputDialog
    lateinit var inputDialogRe: InputDialog
    lateinit var bindLayout: CLinearLayout
    lateinit var commentList: CRecyclerView
    var webView: CWebView2? = null
    /**
     * Cast to a nullable type, so the layout may omit it. Its selected state mirrors the author's
     * is_attention flag.
     */
    var attentionView: CTextView? = null

    /**
     * The suppression covers the addJavascriptInterface call at the end of this method.
     */
    @SuppressLint("AddJavascriptInterface")
    override fun initView() {
        super.initView()
        bindLayout = findViewById(R.id.lyo_app_bind) as CLinearLayout
        commentList = findViewById(R.id.rv_eval) as CRecyclerView
        webView = findViewById(R.id.wv_content) as CWebView2
        attentionView = findViewById(R.id.tv_detail_attention) as CTextView?
        essay = contentData.optJSONObject("diary")
        setTitle(getString(R.string.str_app_recommend_detail))
        val layoutBinder = bindLayout.layoutBinder
        // Copies the essay fields into the bound child views of the layout, such as the title,
        // counts and content.
        layoutBinder.fill(essay)
        // Runs before each comment-list request. Because essay is read at that moment and not
        // captured, a reloaded essay supplies its new id.
        commentList.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                val loginUserEntity = UserEntity.getLoginUserEntity()
                maker.putParam("consumerid", loginUserEntity.consumerId)
                maker.putParam("essayid", essay.optString("essayid"))
            }
        })
        // The comment count is kept as text. Handlers parse it with Convert.toIntegerOr and a
        // default of 0, so text that is not a number counts as 0.
        val evalCountView = findViewById(R.id.tv_ss_eval) as CTextView
        inputDialog = InputDialog(this)
        inputDialogRe = InputDialog(this)
        // Binds each comment row. Listeners are reset on every bind because ViewHolders are
        // recycled across comments.
        commentList.recyclerBinder.setOnSetDataListener(object :
            RecyclerBinder.OnSetDataListener<Any>() {
            override fun setData(
                position: Int,
                cell: ViewHolder,
                jsonObject: JSONObject,
                extra: Any?
            ) {
                super.setData(position, cell, jsonObject, extra)
                // Only the logged-in user's own comments get long-press delete.
                if (FieldInterceptor.isOwner(jsonObject.optString("consumerid"))) {
                    cell.itemView.setOnLongClickListener {
                        ConfirmDialog2.create(activity, "", getString(R.string.str_app_delete_tips), object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                val maker = ExecuteMaker()
                                maker.setPostName(getString(R.string.api_eval_delete))
                                maker.putParam("evalid", jsonObject.optString("evalid"))
                                maker.setListener(object : LoadingCallback(this@RecommendDetailFgm) {
                                    override fun onSuccess(result: NetResponse?) {
                                        super.onSuccess(result)
                                        // Lowers the shown count by one, for example "5" becomes
                                        // "4", and mappingValue then holds the new text.
                                        evalCountView.setMappingValue((Convert.toIntegerOr(evalCountView.text.toString(), 0) - 1).toString())
                                        // Writes the new count into the essay JSON and passes it
                                        // to JsonCache so other screens holding the same essay see
                                        // it.
                                        JsonCache.instance.update(this@RecommendDetailFgm, essay.put("eval_sum", evalCountView.mappingValue))
                                        evalCountView.bindAttrs.applyData(essay)
                                        // The same position goes to three list fragments. optInt
                                        // returns 0 when contentData has no "position".
                                        EventBus.post(RecommendFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                        EventBus.post(NewDiaryFgmV3::class.java, "notify_refresh_item", contentData.optInt("position"))
                                        EventBus.post(GroupDetailFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                        // Reloads the first page of comments so the deleted row
                                        // drops out, unlike the add paths, which insert locally.
                                        commentList.recyclerBinder.loadNew()
                                    }
                                })
                                maker.execute()
                            }
                        }).show()
                        // Returning true consumes the long press, so the row's tap-to-reply click
                        // does not also fire.
                        return@setOnLongClickListener true
                    }
                } else {
                    // Clears a delete listener that a recycled holder may still carry from an
                    // owned comment.
                    cell.itemView.setOnLongClickListener(null)
                }
                // Tapping any comment row opens the reply dialog, with the commenter's name passed
                // to showInput.
                cell.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (isDoubleClick()) return
                        inputDialogRe.showInput(jsonObject.optString("name"), object : InputDialog.InputListener {
                            override fun onInput(input: String) {
                                val consumerId = jsonObject.optString("consumerid")
                                val essayId = essay.optString("essayid")
                                val evalId = jsonObject.optString("evalid")
                                // The reply goes to the comment's author. The type code is 10 when
                                // this screen's fragmentClass is NewDiaryDetailFgm and 20
                                // otherwise.
                                SocialRequestHelper.replyEval(consumerId, essayId, evalId, input, if (fragmentClass == NewDiaryDetailFgm::class.java) 10 else 20, object : LoadingCallback(this@RecommendDetailFgm) {
                                    override fun onSuccess(result: NetResponse?) {
                                        super.onSuccess(result)
                                        // Inserts a locally built row at the top instead of
                                        // reloading. The new evalid comes from the response data
                                        // through JsonCache, and reName holds the replied-to name.
                                        commentList.recyclerBinder.addItem(0, buildEvalItem(input, jsonObject.optString("name"), JsonCache.instance.getByPath(null, result?.data)?.optString("evalid")))
                                        // Raises the shown count by one, for example "12" becomes
                                        // "13", before it is stored as eval_sum.
                                        evalCountView.setMappingValue((Convert.toIntegerOr(evalCountView.text.toString(), 0) + 1).toString())
                                        JsonCache.instance.update(this@RecommendDetailFgm, essay.put("eval_sum", evalCountView.mappingValue))
                                        EventBus.post(RecommendFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                        EventBus.post(NewDiaryFgmV3::class.java, "notify_refresh_item", contentData.optInt("position"))
                                        EventBus.post(GroupDetailFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                    }
                                })
                            }
                        })
                    }
                })
                // Like count of this comment row; the tap target is the separate v_ss_like view.
                val likeView = cell.findView(R.id.tv_ss_like) as CTextView
                cell.findView(R.id.v_ss_like).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isDoubleClick()) return
                        // The target's selected state chooses like or unlike. It is flipped only
                        // in onSuccess, so a failed request leaves the state and count unchanged.
                        if (!view.isSelected) {
                            SocialRequestHelper.likeEval(jsonObject.optString("evalid"), object : LoadingCallback(this@RecommendDetailFgm) {
                                override fun onSuccess(result: NetResponse?) {
                                    super.onSuccess(result)
                                    view.isSelected = true
                                    likeView.isSelected = true
                                    // The new count comes from the displayed text, for example "3"
                                    // becomes 4. It is stored as like_sum and redrawn through
                                    // applyData.
                                    val likeSum = Convert.toIntegerOr(likeView.text.toString(), 0) + 1
                                    jsonObject.put("like_sum", likeSum)
                                    // Stores the liked flag in the row JSON and passes that object
                                    // to JsonCache before the view redraws from it.
                                    JsonCache.instance.update(null, jsonObject.put("is_like", true))
                                    likeView.bindAttrs.applyData(jsonObject)
                                }
                            })
                        } else {
                            SocialRequestHelper.unlikeEval(jsonObject.optString("evalid"), object : LoadingCallback(this@RecommendDetailFgm) {
                                override fun onSuccess(result: NetResponse?) {
                                    super.onSuccess(result)
                                    view.isSelected = false
                                    likeView.isSelected = false
                                    // Unliking subtracts one from the displayed text, for example
                                    // "1" becomes 0.
                                    val likeSum = Convert.toIntegerOr(likeView.text.toString(), 0) - 1
                                    jsonObject.put("like_sum", likeSum)
                                    JsonCache.instance.update(null, jsonObject.put("is_like", false))
                                    likeView.bindAttrs.applyData(jsonObject)
                                }
                            })
                        }
                    }
                })
                // The avatar view may be absent from the row layout, hence the safe call.
                val userIcon = cell.findView(R.id.user_ig)
                userIcon?.setOnClickListener {
                    if (isDoubleClick()) return@setOnClickListener
                    // Your own avatar opens your profile screen. Any other avatar opens
                    // UserDetailFgm for that commenter's id.
                    if (FieldInterceptor.isOwner(jsonObject.optString("consumerid"))) {
                        startFragment2(MineUserDetailFgm())
                    } else {
                        val fgm = UserDetailFgm()
                        fgm.ownerId = jsonObject.optString("consumerid")
                        startFragment2(fgm)
                    }
                }
            }
        })
        // The comment bar adds a top-level comment addressed to the essay's author, with the same
        // 10/20 type choice as replies.
        findViewById<View>(R.id.lyo_ss_eval).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isDoubleClick()) return
                inputDialog.showInput(listener = object : InputDialog.InputListener {
                    override fun onInput(input: String) {
                        SocialRequestHelper.createEval(
                            essay.optString("consumerid"),
                            essay.optString("essayid"),
                            input,
                            if (fragmentClass == NewDiaryDetailFgm::class.java) 10 else 20,
                            object : LoadingCallback(this@RecommendDetailFgm) {
                                override fun onSuccess(result: NetResponse?) {
                                    super.onSuccess(result)
                                    // reName is empty because this comment replies to nobody.
                                    commentList.recyclerBinder.addItem(0, buildEvalItem(input, "", JsonCache.instance.getByPath(null, result?.data)?.optString("evalid")))
                                    evalCountView.setMappingValue((Convert.toIntegerOr(evalCountView.text.toString(), 0) + 1).toString())
                                    JsonCache.instance.update(null, essay.put("eval_sum", evalCountView.mappingValue))
                                    EventBus.post(RecommendFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                    EventBus.post(NewDiaryFgmV3::class.java, "notify_refresh_item", contentData.optInt("position"))
                                    EventBus.post(GroupDetailFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                }
                            })
                    }
                })
            }
        })
        // Like count for the essay itself, kept as text the same way as the comment count.
        val likeCountView = findViewById(R.id.tv_ss_like) as CTextView
        findViewById<View>(R.id.lyo_ss_like).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isDoubleClick()) return
                if (!view.isSelected) {
                    SocialRequestHelper.likeEssay(
                        essay.optString("essayid"),
                        object : LoadingCallback(this@RecommendDetailFgm) {
                            override fun onSuccess(result: NetResponse?) {
                                super.onSuccess(result)
                                view.isSelected = true
                                likeCountView.isSelected = true
                                likeCountView.setMappingValue((Convert.toIntegerOr(likeCountView.text.toString(), 0) + 1).toString())
                                // is_like is read from view.isSelected just after it was set, so
                                // the stored flag matches the new state.
                                JsonCache.instance.update(null, essay.put("is_like", view.isSelected))
                                JsonCache.instance.update(null, essay.put("like_sum", likeCountView.mappingValue))
                                // Redraws the count view from the essay now holding the new
                                // like_sum.
                                likeCountView.bindAttrs.applyData(essay)
                                EventBus.post(RecommendFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                EventBus.post(NewDiaryFgmV3::class.java, "notify_refresh_item", contentData.optInt("position"))
                                EventBus.post(GroupDetailFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                            }
                        })
                } else {
                    SocialRequestHelper.unlikeEssay(
                        essay.optString("essayid"),
                        object : LoadingCallback(this@RecommendDetailFgm) {
                            override fun onSuccess(result: NetResponse?) {
                                super.onSuccess(result)
                                view.isSelected = false
                                likeCountView.isSelected = false
                                likeCountView.setMappingValue((Convert.toIntegerOr(likeCountView.text.toString(), 0) - 1).toString())
                                // After an unlike the flag stored is false and like_sum is the
                                // shown count minus one.
                                JsonCache.instance.update(null, essay.put("is_like", view.isSelected))
                                JsonCache.instance.update(null, essay.put("like_sum", likeCountView.mappingValue))
                                likeCountView.bindAttrs.applyData(essay)
                                EventBus.post(RecommendFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                                EventBus.post(NewDiaryFgmV3::class.java, "notify_refresh_item", contentData.optInt("position"))
                                EventBus.post(GroupDetailFgm::class.java, "notify_refresh_item", contentData.optInt("position"))
                            }
                        })
                }
            }
        })
        // The "more" button may be missing from the layout. In the selected state it asks to
        // delete the essay; otherwise it loads the author and shows the menu.
        val moreView = findViewById<View>(R.id.user_item_more)
        if (moreView != null) {
            moreView.setOnClickListener { view ->
                if (view.isSelected) {
                    ConfirmDialog2.create(activity, "", getString(R.string.str_app_delete_tips), object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            SocialRequestHelper.deleteEssay(essay.optString("essayid"), object : LoadingCallback(this@RecommendDetailFgm) {
                                override fun onSuccess(result: NetResponse?) {
                                    super.onSuccess(result)
                                    // Closes this screen once the server has deleted the essay.
                                    finish()
                                }
                            })
                        }
                    }).show()
                } else {
                    // Passes this fragment, 0, the author id, the anchor view, the essay and
                    // clickListener, with false as the last argument, to the helper that loads the
                    // author and shows the menu.
                    SocialRequestHelper.loadConsumerAndShowMenu(this,
                        0, essay.optString("consumerid"),
                        view, essay, clickListener, false
                    )
                }
            }
        }
        // The author header opens your own profile or the author's, by the same owner check as
        // comment avatars.
        val headerView = findViewById<View>(R.id.user_header)
        if (headerView != null) {
            headerView.setOnClickListener(object  : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isDoubleClick()) return
                    if (FieldInterceptor.isOwner(essay.optString("consumerid"))) {
                        startFragment2(MineUserDetailFgm())
                    } else {
                        val fgm = UserDetailFgm()
                        fgm.ownerId = essay.optString("consumerid")
                        startFragment2(fgm)
                    }
                }
            })
        }
        // Edit opens ActivityReleaseFgm when reftype is 4 and RecommendReleaseFgm for any other
        // value, and hands over the essay under "ESSAY".
        val editView = findViewById<View>(R.id.tv_detail_edit)
        if (editView != null) {
            editView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isDoubleClick()) return
                    val fgm: CFragment =
                            if (essay.optInt("reftype") == 4) {
                                ActivityReleaseFgm()
                            } else {
                                RecommendReleaseFgm()
                            }
                    fgm.transferData("ESSAY", essay)
                    startFragment2(fgm)
                }
            })
        }
        // Unlike the other buttons this delete has no double-click check. It still asks for
        // confirmation and closes the screen after the delete succeeds.
        val deleteView = findViewById<View>(R.id.tv_detail_delete)
        if (deleteView != null) {
            deleteView.setOnClickListener {
                ConfirmDialog2.create(activity, "", getString(R.string.str_app_delete_tips), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        SocialRequestHelper.deleteEssay(essay.optString("essayid"), object : LoadingCallback(this@RecommendDetailFgm) {
                            override fun onSuccess(result: NetResponse?) {
                                super.onSuccess(result)
                                finish()
                            }
                        })
                    }
                }).show()
            }
        }
        // Follow or unfollow the author. ownerData is passed even while it is still null, before
        // loadOwnerInfo has finished.
        attentionView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SocialRequestHelper.toggleAttention(view, ownerData, this@RecommendDetailFgm)
            }
        })
        // Collect toggles through the helper with the essay, this fragment and 0.
        val collectionView = findViewById<View>(R.id.tv_detail_collection)
        if (collectionView != null) {
            collectionView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    SocialRequestHelper.toggleCollect(view, essay, this@RecommendDetailFgm, 0)
                }
            })
        }
        // Controls page navigation and adds tap handlers once the essay content has loaded.
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Returning true stops the web view from following any navigation itself. Link
                // taps reach openLink only through the onclick handlers added below.
                return true
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // route clicks on images and links to the native interface
                webView?.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          NativeMethod.openImage(this.src);      }  }})()")
                // Each anchor's onclick sends its href to openLink, so link taps leave the app
                // instead of loading in the web view.
                webView?.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"a\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          NativeMethod.openLink(this.href);      }  }})()")
            }
        }
        // Exposes this fragment to page scripts as NativeMethod. Only methods marked
        // @JavascriptInterface, openImage and openLink, can be called from the page.
        webView?.addJavascriptInterface(this, "NativeMethod")
    }

    /**
     * Called from page script off the main thread, so the preview opens inside runOnUiThread.
     */
    @JavascriptInterface
    fun openImage(img: String) {
        runOnUiThread {
            // The image list is rebuilt from the essay HTML on every tap. If the content has no
            // images, nothing opens.
            val list = WebViewUtil.getImagePath(essay.optString("content"))
            if (list == null || list.isEmpty()) {
                return@runOnUiThread
            }
            // Opens the preview at the tapped image. If the clicked src does not match any
            // extracted path, indexOf gives -1 and the preview starts at the first image.
            var idx = list.indexOf(img)
            if (idx < 0) {
                idx = 0
            }
            PhotoPickLogic.openPreview(this, idx, list)
        }
    }

    @JavascriptInterface
    fun openLink(link: String) {
        // Builds a browsable VIEW intent for the tapped link. Clearing component and selector
        // leaves only the action, category and data to choose the handling app.
        val content_url = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, content_url)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            handleException(e)
        }
    }

    /**
     * The annotation names the back button and the share bar as click targets; the share case is
     * handled in onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_header_back, R.id.lyo_recommend_share])
    override fun onCreate(bundle: Bundle?) {
        // The layout is set before the base onCreate runs, so base setup works with these views in
        // place.
        setContentView(R.layout.lyo_recommend_detail)
        super.onCreate(bundle)
    }

    /**
     * Reacts to three tags. Any exception in a branch goes to handleException so a bad response
     * cannot crash the screen.
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                    // If the passed essay already has an id, only comments and owner info load.
                    // Otherwise the essay is fetched by contentData's essayid first, so the
                    // comment request and loadOwnerInfo read the fetched ids.
                    if (essay.has("essayid")) {
                        commentList.recyclerBinder.loadNew()
                        loadOwnerInfo()
                    } else {
                        val essayId = contentData.optString("essayid")
                        SocialRequestHelper.loadEssayDetail(essayId, object : LoadingCallback(this@RecommendDetailFgm) {
                                override fun onSuccess(result: NetResponse?) {
                                    super.onSuccess(result)
                                    essay = JsonCache.instance.getByPath(null, result?.data)
                                    bindLayout.layoutBinder.fill(essay)
                                    commentList.recyclerBinder.loadNew()
                                    loadOwnerInfo()
                                }
                            })
                    }
                }
                "notify_refresh_item" -> {
                    // Another screen changed the cached essay. The cached copy is used to refill
                    // the layout while the essay field itself stays unchanged.
                    val refreshed = JsonCache.instance.getByPath(this@RecommendDetailFgm, essay)
                    bindLayout.layoutBinder.fill(refreshed)
                }
                "notify_reload" -> {
                    // Fetches the essay again after an edit, rebinds it, and saves it under
                    // "diary", the same key initView reads.
                    val essayId = essay.optString("essayid")
                    SocialRequestHelper.loadEssayDetail(essayId, object : LoadingCallback(this@RecommendDetailFgm) {
                            override fun onSuccess(result: NetResponse?) {
                                super.onSuccess(result)
                                essay = JsonCache.instance.getByPath(null, result?.data)
                                bindLayout.layoutBinder.fill(essay)
                                saveData("diary", essay)
                            }
                        })
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            // Share uses the plain text as the body, its first fragment as the title, the first
            // content image as the picture, and a configured URL template.
            R.id.lyo_recommend_share -> {
                // Strips tags and decodes HTML entities, so "a&amp;b" in the content becomes "a&b"
                // here.
                val content = Html.fromHtml(FieldInterceptor.delHtmlTag(essay.optString("content"))).toString()
                val list = WebViewUtil.getImagePath(essay.optString("content"))
                // Splits on ASCII and full-width commas, periods and question marks, the
                // enumeration comma, semicolons, spaces, tabs and line breaks. "Hello world, ok"
                // gives "Hello" as the title.
                val sentences = content.split(",|[.]|，|。|、|\n|\t|\r|[ ]|[?]|[？]|;".toRegex())
                // split always returns at least one element, so index 0 exists; empty content
                // gives an empty title.
                val data = sentences[0]
                // The configured template is filled with the essay id, then the reftype, in that
                // order.
                val url = String.format(ConfigEntity.configEntity.c10009, essay.optString("essayid"), essay.optString("reftype"))
                val imgUrl =
                    if (list == null || list.isEmpty()) {
                        "https://static.example/sys/a1_logo.png"
                    } else {
                        list[0]
                    }
                val essay_id = essay.optString("essayid")
                SocialRequestHelper.showShareDialog(this, data, content, url, imgUrl, essay_id)
            }
        }
    }

    /**
     * Builds a comment row in the same field layout as server rows, so a new comment can be shown
     * without a reload. consumerid, avatar and evalid are placed unquoted inside string quotes, so
     * a null evalId becomes the text "null", and crtime is the current time from DateUtils.
     */
    private fun buildEvalItem(content: String?, reName: String?, evalId: String?): JSONObject {
        // user-entered text is quoted so that quotes or line breaks keep the JSON valid
        return JSONObject(
                """
                {
                        "consumerid": "${UserEntity.getLoginUserID()}",
                        "name": ${JSONObject.quote("${UserEntity.getLoginUser()?.optString("name")}")},
                        "avatar": "${UserEntity.getLoginUser()?.optString("avatar")}",
                        "content": ${JSONObject.quote("$content")},
                        "evalid": "$evalId",
                        "re_name": ${JSONObject.quote("$reName")},
                        "crtime": "${DateUtils.nowString()}"
                    }
                """.trimIndent()
        )
    }

    /**
     * Asks the server for the author's profile as seen by the logged-in user. On success it
     * registers this fragment as a holder of the author's cached object, keeps that object as
     * ownerData and sets the follow button state.
     */
    private fun loadOwnerInfo() {
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_consumer_info_v2))
        maker.putParam("consumerid", UserEntity.getLoginUserID())
        maker.putParam("ownerid", essay.optString("consumerid"))
        maker.setListener(object : LoadingCallback(this@RecommendDetailFgm) {
            override fun onSuccess(result: NetResponse?) {
                super.onSuccess(result)
                JsonCache.instance.addReference(this@RecommendDetailFgm, essay.optString("consumerid"))
                ownerData = JsonCache.instance.getObject(null, essay.optString("consumerid"))
                // optString turns both the number 1 and the string "1" into "1", so either form
                // counts as following; a missing flag or a null ownerData counts as not following.
                attentionView?.isSelected = ownerData?.optString("is_attention") == "1"
            }
        })
        maker.execute()
    }
}
