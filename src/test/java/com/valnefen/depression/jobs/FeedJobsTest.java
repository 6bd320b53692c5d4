package com.valnefen.depression.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valnefen.depression.Host;
import com.valnefen.depression.R;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;
import com.valnefen.depression.fragment.home.DiaryHomeFgmV3;
import com.valnefen.depression.fragment.my.MineUserDetailFgm;
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm;

import jp.wasabeef.richeditor.RichEditor;
import view.CRecyclerView;

import org.json.JSONObject;

import view.CImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feeds, an essay's detail, publishing with pictures, by a member through the screens. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void nobodyLoggedIn() {
        // the QQ sign-in stand-in forgets an earlier test's member (statics outlive a test)
        cn.sharesdk.framework.SignedOut.qq();
        UserEntity.setLoginUserID("");
        SecurePreferences.instance.putEncrypted("loginid", "");
    }

    @Test
    public void aMemberPublishesADiaryWithAPictureThatShowsInTheFeedAndTakesACommentAndALike() throws Exception {
        Host host = Host.loginMember("qq-feed-1", "阿明");
        openRelease(host);
        write(host, "今天<b>晴</b>");
        clickText(host, "日记");
        pickPicture(host);
        // the editor's page ran RE.insertImage with the address OssUploader returned, and reports its html
        String url = shadowOf((WebView) host.find("re_release")).getLastEvaluatedJavascript().split("'")[1];
        write(host, "今天<b>晴</b><img src=\"" + url + "\">");
        // the picked file went up to the server stand-in's bucket, in the screen's folder
        boolean uploaded = false;
        for (String key : TestServer.start().store.files.keySet()) uploaded |= key.contains("recommend/");
        assertTrue(uploaded);
        host.click("btn_app_topbar_right_txt").settle(2);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());

        tab(host, 1);
        assertNotNull(host.screen(), byText(host.root(), "今天晴"));
        // the picture came back over https from the address OssUploader made, {bucket}.{endpoint}/{key}
        View row = byText(host.root(), "今天晴");
        while (row.findViewById(R.id.iv_photo) == null) row = (View) row.getParent();
        CImageView photo = row.findViewById(R.id.iv_photo);
        assertEquals(url, photo.getMappingValue());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        clickText(host, "今天晴");
        host.settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / NewDiaryDetailFgm"));

        host.click("lyo_ss_eval");
        host.type("et_dialog_input", "抱抱你");
        host.click("tv_input_finish").settle(1);
        // the new comment shows at once in the detail's list, which loaded empty
        assertTrue(host.screen(), Screens.texts(host.find("rv_eval")).contains("抱抱你"));
        host.click("lyo_ss_like").settle(1);
        assertEquals("1", count(host, "like"));
        assertEquals("1", count(host, "eval"));
    }

    @Test
    public void theRecommendFeedShowsOnlyTheLabelChosen() throws Exception {
        Host host = Host.loginMember("qq-feed-2", "小溪");
        for (String[] essay : new String[][]{{"睡不着的夜", "书影音"}, {"读完<b>一本书</b><img src=\"http://127.0.0.1/book.jpg\">", "心情"}}) {
            openRelease(host);
            write(host, essay[0]);
            clickText(host, essay[1]);
            host.click("btn_app_topbar_right_txt").settle(2);
        }
        tab(host, 1);
        tab(host, 0);
        // newest first
        assertNotNull(host.screen(), byText(host.root(), "读完一本书"));

        host.click("btn_app_topbar_right_txt").settle(1);
        // the label popup lies over the index, last on its window
        ViewGroup window = (ViewGroup) host.top().getWindow().getDecorView();
        View label = byText(window.getChildAt(window.getChildCount() - 1), "书影音");
        while (!label.isClickable()) label = (View) label.getParent();
        label.performClick();
        host.settle(2);
        assertTrue(host.screen(), host.screen().contains("RecommendFgm2"));
        assertNotNull(host.screen(), byText(host.root(), "睡不着的夜"));
        assertTrue(host.screen(), byText(host.root(), "读完一本书") == null);

        // the feed's row and my collection's row show the essay's words, not its html
        host.back();
        String feed = Screens.texts(host, "RecommendFgm");
        assertTrue(feed, feed.contains("读完一本书") && !feed.contains("<"));
        clickText(host, "读完一本书");
        host.click("tv_detail_collection").settle(1).back();
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "lyo_user_collect");
        String collected = Screens.texts(host, "RecommendCollectionFgm");
        assertTrue(collected, collected.contains("读完一本书") && !collected.contains("<"));
    }

    @Test
    public void publishingChecksTheLabelAndAPrivateDiaryOpensItsDetailButStaysOutOfTheFeed() throws Exception {
        Host host = Host.loginMember("qq-feed-3", "山月");
        openRelease(host);
        write(host, "只给自己看");
        host.click("btn_app_topbar_right_txt");
        assertEquals("请选择标签", toast());

        host.click("tv_diary_private");
        host.click("btn_app_topbar_right_txt").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / NewDiaryDetailFgm"));
        host.click("lyo_ss_eval");
        // an empty comment can't be sent: the send button stays off until something is typed
        assertFalse(host.find("tv_input_finish").isEnabled());
        host.type("et_dialog_input", "嗯").click("tv_input_finish");
        host.back().back();
        tab(host, 1);
        assertTrue(host.screen(), byText(host.root(), "只给自己看") == null);
        // its owner finds it among their private diaries; another member's search does not
        tab(host, 6);
        Screens.click(host, "MineUserDetailFgm", "lyo_user_recommend");
        assertTrue(rows(((MineUserDetailFgm) Screens.fragment(host, "MineUserDetailFgm")).getRecyclerView()).contains("只给自己看"));
        Host other = Host.loginMember("qq-feed-3b", "路人");
        tab(other, 2);
        Screens.click(other, "DiaryHomeFgmV3", "btn_app_topbar_right_txt").click("lyo_search").settle(2);
        assertEquals("", search(other, "只给自己看"));
    }

    @Test
    public void theDiaryFeedsListWhatMembersPublishedByLabelFollowingAndSearchText() throws Exception {
        server.Store store = TestServer.start().store;
        String b = store.makeMember("qq", "qq-feed-4b", 30).optString("consumerid");
        String c = store.makeMember("qq", "qq-feed-4c", 30).optString("consumerid");
        store.makeDiary(b, "<p>写给自己的日记</p>", "11001");
        store.makeDiary(c, "<p>不认识的人的话</p>", "11002");
        store.makeDiary(b, "<p>海边的风</p>", "11002");
        Host host = Host.loginMember("qq-feed-4a", "阿远");

        // the newest, newest first
        tab(host, 1);
        String newest = listed(Screens.fragment(host, "DiaryFgm"));
        assertTrue(newest, newest.indexOf("海边的风") >= 0 && newest.indexOf("海边的风") < newest.indexOf("不认识的人的话")
                && newest.indexOf("不认识的人的话") < newest.indexOf("写给自己的日记"));
        // a diary's label opens that label's diaries
        Screens.pick(host, "DiaryFgm", "lv_app", "11002");
        String byLabel = listed(Screens.fragment(host, "NewDiaryFgm"));
        assertTrue(byLabel, byLabel.contains("海边的风") && byLabel.contains("不认识的人的话") && !byLabel.contains("写给自己的日记"));
        host.back();
        // follow the author of the newest from its detail
        Screens.clickRow(host, "DiaryFgm", "lv_app", 0).click("tv_detail_attention").settle(1).back();

        // the diary home's two label tabs
        tab(host, 2);
        DiaryHomeFgmV3 home = (DiaryHomeFgmV3) Screens.fragment(host, "DiaryHomeFgmV3");
        String diaries = listed(home.getAdapter().getItem(0)), talks = listed(home.getAdapter().getItem(1));
        assertTrue(diaries, diaries.contains("写给自己的日记") && !diaries.contains("海边的风"));
        assertTrue(talks, talks.contains("海边的风") && talks.contains("不认识的人的话") && !talks.contains("写给自己的日记"));
        // the people one follows, then a search
        Screens.click(host, "DiaryHomeFgmV3", "btn_app_topbar_right_txt");
        String following = listed(Screens.fragment(host, "NewAttentionDiaryFgm"));
        assertTrue(following, following.contains("海边的风") && following.contains("写给自己的日记") && !following.contains("不认识的人的话"));
        host.click("lyo_search").settle(2);
        String found = search(host, "海边");
        assertTrue(found, found.contains("海边的风") && !found.contains("不认识的人的话") && !found.contains("写给自己的日记"));
    }

    @Test
    public void inTheDetailTheOwnerRepliesLikesCollectsSharesEditsAndDeletes() throws Exception {
        server.Store store = TestServer.start().store;
        String essay = store.makeDiary(store.makeMember("qq", "qq-feed-5", 30).optString("consumerid"), "<p>第一篇</p>", "11002");
        Host host = Host.loginMember("qq-feed-5", "阿远");
        tab(host, 1);
        Screens.clickRow(host, "DiaryFgm", "lv_app", 0);
        host.click("lyo_ss_eval").type("et_dialog_input", "第一条").click("tv_input_finish");
        // a reply to that comment, then a like and an unlike on it
        Screens.clickRow(host, "NewDiaryDetailFgm", "rv_eval", 0);
        host.type("et_dialog_input", "回复你").click("tv_input_finish");
        assertEquals("2", count(host, "eval"));
        assertTrue(Screens.texts(host.find("rv_eval")).contains("回复你"));
        View commentLike = host.find("rv_eval").findViewById(host.top().getResources().getIdentifier("v_ss_like", "id", "com.valnefen.depression"));
        commentLike.performClick();
        host.settle(1);
        assertTrue(commentLike.isSelected());
        commentLike.performClick();
        host.settle(1);
        assertFalse(commentLike.isSelected());
        // the essay: like and unlike, collect and uncollect
        host.click("lyo_ss_like").settle(1);
        assertEquals("1", count(host, "like"));
        host.click("lyo_ss_like").settle(1);
        assertEquals("0", count(host, "like"));
        host.click("tv_detail_collection").settle(1);
        assertTrue(host.find("tv_detail_collection").isSelected());
        assertEquals(1, store.essay(essay).optInt("collection_sum"));
        host.click("tv_detail_collection").settle(1);
        assertFalse(host.find("tv_detail_collection").isSelected());
        assertEquals(0, store.essay(essay).optInt("collection_sum"));
        // shared through the share stand-in: the server counts it
        host.click("lyo_recommend_share").click("btn_app_share_wechat").settle(1);
        assertEquals(1, store.essay(essay).optInt("share_sum"));
        // one's own comment goes on a long press
        Screens.longClickRow(host, "NewDiaryDetailFgm", "rv_eval", 0);
        host.click("btn_app_confirm").settle(2);
        assertEquals("1", count(host, "eval"));
        assertEquals(1, store.essay(essay).optInt("eval_sum"));
        // edit, then delete the essay
        host.click("tv_detail_edit").settle(2);
        write(host, "改过的第一篇");
        host.click("btn_app_topbar_right_txt").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / NewDiaryDetailFgm"));
        assertEquals("改过的第一篇", store.essay(essay).optString("content"));
        host.click("tv_detail_delete").click("btn_app_confirm").settle(2);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        assertNull(store.essay(essay));
    }

    @Test
    public void aMemberPublishesAnActivityKeepingItsDraftAndAQuestion() throws Exception {
        Host host = Host.loginMember("qq-feed-6", "小雨");
        host.click("iv_index_release").click("tv_release_activity").settle(2);
        host.click("lyo_group_create").settle(2);
        write(host, "周六一起去爬山");
        host.back().click("lyo_group_create").settle(2);
        assertEquals("周六一起去爬山", ((RichEditor) host.find("re_release")).getHtml());
        host.click("btn_app_topbar_right_txt").settle(2);
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / ActivityListFgm"));
        host.back().click("iv_index_release").click("tv_release_activity").settle(2);
        assertTrue(listed(Screens.fragment(host, "ActivityListFgm")).contains("周六一起去爬山"));
        // the draft went with the publishing
        host.click("lyo_group_create").settle(2);
        assertEquals("", ((RichEditor) host.find("re_release")).getHtml());
        host.back().back();

        host.click("iv_index_release").click("tv_release_question").settle(2);
        write(host, "怎么才能睡得好");
        host.click("btn_app_topbar_right_txt").settle(2);
        tab(host, 4);
        // the list loads by itself only when empty (other tests' posts may fill it): pulled down
        ((view.CRecyclerView) Screens.view(host, "SecretFgm", "lv_app")).getRecyclerBinder().loadNew();
        host.settle(2);
        String secrets = listed(Screens.fragment(host, "SecretFgm"));
        assertTrue(secrets, secrets.contains("怎么才能睡得好"));
    }

    @Test
    public void aPictureOfAFeedOrADetailOpensInThePreview() throws Exception {
        server.Store store = TestServer.start().store;
        String picture = "http://127.0.0.1/sea.jpg";
        store.makeDiary(store.makeMember("qq", "qq-feed-7b", 30).optString("consumerid"), "<p>看海<img src=\"" + picture + "\"></p>", "11002");
        Host host = Host.loginMember("qq-feed-7", "小舟");
        tab(host, 1);
        Screens.click(host, "DiaryFgm", "iv_photo");
        assertEquals("PictureExternalPreviewActivity", host.top().getClass().getSimpleName());
        host.back();
        Screens.clickRow(host, "DiaryFgm", "lv_app", 0);
        // the page's script hands a tapped picture to the screen
        ((RecommendDetailFgm) Screens.fragment(host, "NewDiaryDetailFgm")).openImage(picture);
        host.settle(1);
        assertEquals("PictureExternalPreviewActivity", host.top().getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- what a user does on these screens

    static void openRelease(Host host) throws Exception {
        host.click("iv_index_release").click("tv_release_recommend").settle(1);
        // the editor's page has loaded (the host runs no script: write reports what it holds)
        WebView editor = (WebView) host.find("re_release");
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
    }

    /** Types into the rich editor: its page reports each change through its callback link. */
    static void write(Host host, String html) throws Exception {
        WebView editor = (WebView) host.find("re_release");
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
        host.settle(0.3);
    }

    /** Opens the gallery and picks a file there: PictureSelector's own result goes back to the screen. */
    static void pickPicture(Host host) throws Exception {
        host.click("lyo_rich_image");
        pickInGallery(host);
    }

    /** Picks a file in the gallery a screen opened. */
    static void pickInGallery(Host host) throws Exception {
        Activity picker = host.top();
        assertEquals("PictureSelectorActivity", picker.getClass().getSimpleName());
        File file = File.createTempFile("pic", ".png");
        Files.copy(FeedJobsTest.class.getResourceAsStream("/server/static/avatar1.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        Intent result = PictureSelector.putIntentResult(picked);
        picker.setResult(Activity.RESULT_OK, result);
        picker.finish();
        shadowOf(host.stack.get(host.stack.size() - 2).get()).receiveResult(picker.getIntent(), Activity.RESULT_OK, result);
        host.settle(3);
    }

    /** a count on the detail's bottom bar (the comment rows carry views of the same names) */
    static String count(Host host, String what) {
        int id = host.top().getResources().getIdentifier("tv_ss_" + what, "id", "com.valnefen.depression");
        return ((TextView) host.find("lyo_ss_" + what).findViewById(id)).getText().toString().trim();
    }

    /** the texts of the rows a fragment's list holds, in order (a short window lays out only the first) */
    static String listed(Fragment f) {
        return rows(f.getView().findViewById(f.getResources().getIdentifier("lv_app", "id", "com.valnefen.depression")));
    }

    static String rows(CRecyclerView list) {
        StringBuilder out = new StringBuilder();
        if (list.getVisibility() == View.VISIBLE) for (Object row : list.getRecyclerBinder().getJsonList()) out.append(((JSONObject) row).optString("content")).append('\n');
        return out.toString();
    }

    /** searches diaries on the search screen; answers what it lists */
    static String search(Host host, String text) throws Exception {
        TextView input = (TextView) host.find("et_search");
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(2);
        return listed(Screens.fragment(host, "SearchDiaryFgm"));
    }

    static void tab(Host host, int index) throws Exception {
        ((ViewPager) host.find("vp_index")).setCurrentItem(index);
        host.settle(2);
    }

    static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void clickText(Host host, String text) throws Exception {
        View v = byText(host.root(), text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        host.settle(1);
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
