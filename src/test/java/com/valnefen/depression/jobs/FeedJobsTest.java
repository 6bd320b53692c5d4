package com.valnefen.depression.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valnefen.depression.Host;
import com.valnefen.depression.R;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.UserEntity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the feeds, an essay's detail, publishing with pictures, by a member through the screens. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void nobodyLoggedIn() {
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
        host.click("lyo_ss_like").settle(1);
        assertEquals("1", ((TextView) host.find("tv_ss_like")).getText().toString().trim());
        assertEquals("1", ((TextView) host.find("tv_ss_eval")).getText().toString().trim());
    }

    @Test
    public void theRecommendFeedShowsOnlyTheLabelChosen() throws Exception {
        Host host = Host.loginMember("qq-feed-2", "小溪");
        for (String[] essay : new String[][]{{"睡不着的夜", "书影音"}, {"读完一本书", "心情"}}) {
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
        host.click("tv_input_finish");
        System.out.println(host.screen());
        host.back().back();
        tab(host, 1);
        assertTrue(host.screen(), byText(host.root(), "只给自己看") == null);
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
