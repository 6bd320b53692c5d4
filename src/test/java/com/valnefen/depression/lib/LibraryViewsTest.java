/*
 * Drives library views that no screen of the app uses, the way a screen would, inside
 * LibTestBase's Robolectric application. Each test builds the view by hand, gives it data or a
 * source, and advances the main looper wherever the view posts work. It then asserts on what the
 * view shows: the switcher's timed turn, the web view's unescaped markup, the player's
 * keep-screen-on flag, and the player's parent across a rotation and a back press. The last two
 * tests check a layout's bitmap size and views bound to columns through attributes.
 */
package com.valnefen.depression.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import bind.binder.LayoutBinder;
import com.valnefen.depression.R;
import lib.LibTestBase;
import obj.CApplication;
import view.CAutoCompleteTextView;
import view.CCheckbox;
import view.CLinearLayout;
import view.CPlayView;
import view.CTableLayout;
import view.CTextSwitcher;
import view.CWebView;

/** Views of the library that no app screen uses, driven as a screen would. */
public class LibraryViewsTest extends LibTestBase {
    /** the text the switcher last put up (its two children take turns) */
    private static String shown(CTextSwitcher switcher) {
        // Joining both children's text gives the visible text only while the hidden child is
        // empty; if the old text stayed, the result would read "平静有点累" and the checks below would
        // fail.
        return ((TextView) switcher.getChildAt(0)).getText() + "" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void theSwitcherTurnsItsTextsOverEveryFourSecondsAndTheWebViewShowsEscapedHtml() {
        CTextSwitcher switcher = new CTextSwitcher(CApplication.appContext);
        switcher.setStringList(Arrays.asList("平静", "有点累"));
        // Runs what the switcher has posted without moving the clock, so the first text must be up
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("平静", shown(switcher));
        // 3900 ms is just short of four seconds, so the first text must still be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals("平静", shown(switcher));
        // The extra 100 ms reaches exactly 4000 ms, by which point the second text must have
        // replaced the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("有点累", shown(switcher));

        CWebView web = new CWebView(CApplication.appContext);
        web.loadRichText("&lt;p&gt;你好&lt;/p&gt;");
        // The view's first child is the WebView; its last loadDataWithBaseURL call must carry the
        // markup with the entities turned back into tags.
        assertEquals("<p>你好</p>", shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void thePlayViewPreparesItsSourceThenPlaysAndPauses() {
        // setup takes the activity through its start, so the player is added to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the player keeps a device's state rules
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        String path = "http://127.0.0.1/clip.mp4";
        // Registers the clip with the shadow as 5000 ms long with no preparation delay, so the
        // prepare can complete when the looper is idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        CPlayView play = new CPlayView(activity);
        activity.setContentView(play);
        play.setSource(path);
        play.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Keeping the screen on is the observable sign that playback started, and pause must drop
        // it.
        assertTrue(play.getKeepScreenOn());
        play.pause();
        assertFalse(play.getKeepScreenOn());
        // another clip plays in the same view
        String next = "http://127.0.0.1/clip2.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // With EMULATE, a call that a device would refuse in the player's current state fails as
        // it would on a device, so this second start keeps the screen on only if switching the
        // source leaves the player ready for it.
        play.setSource(next);
        play.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.getKeepScreenOn());
    }

    @Test
    public void thePlayViewStaysInlineOnAPortraitTurnAndBackLeavesFullScreen() throws Exception {
        LibraryOffersTest.CodeFgm fgm = LibraryOffersTest.open(new LibraryOffersTest.CodeFgm());
        ViewGroup page = (ViewGroup) fgm.getView();
        CPlayView play = new CPlayView(fgm.getActivity());
        // attach must put the player directly into the fragment's view, as the next check asserts.
        play.attach(page);
        assertEquals(page, play.getParent());
        play.listen(fgm);
        Configuration portrait = new Configuration(fgm.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // A portrait turn must leave the player where it was, inside the page.
        fgm.onConfigurationChanged(portrait);
        assertEquals(page, play.getParent());

        // The full-screen button comes from the library's own resources, and clicking it marks it
        // selected.
        View screen = play.findViewById(com.belmero.clibrary.R.id.btn_core_screen);
        screen.performClick();
        assertTrue(screen.isSelected());
        // Back must clear the full-screen selection and leave the player in the page.
        fgm.getActivity().onBackPressed();
        assertFalse(screen.isSelected());
        assertEquals(page, play.getParent());
    }

    @Test
    public void aLayoutDrawnToABitmapTakesItsContentsSize() {
        CLinearLayout card = new CLinearLayout(CApplication.appContext);
        // Width wraps the content but height is fixed, so the 120×40 child gives a 120×80 bitmap:
        // the width comes from the child and the height from the layout's own 80.
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80));
        card.addView(new View(CApplication.appContext), new LinearLayout.LayoutParams(120, 40));
        Bitmap bitmap = card.createBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }
    /**
     * Builds an attribute set carrying bind_dataColumn, as a layout file would declare it for a
     * bound view.
     */
    private static AttributeSet column(String name) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.bind_dataColumn, name).build();
    }

    @Test
    public void viewsDeclaredWithABoundColumnShowTheirFieldWhenTheFormIsFilled() throws Exception {
        CTableLayout form = new CTableLayout(CApplication.appContext, null);
        CCheckbox agree = new CCheckbox(CApplication.appContext, column("agree"));
        CAutoCompleteTextView city = new CAutoCompleteTextView(CApplication.appContext, column("city"));
        form.addView(agree);
        form.addView(city);
        // The JSON keys match the two columns, so each view gets its own field; the idle after the
        // fill runs any update the views post.
        new LayoutBinder<>(form).fill(new JSONObject().put("agree", true).put("city", "杭州"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agree.isChecked());
        assertEquals("杭州", city.getText().toString());
    }
}
