package com.valnefen.depression.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import lib.LibTestBase;
import obj.CApplication;
import view.CPlayView;
import view.CTextSwitcher;
import view.CWebView;

/** Issue 14: views of the library that no app screen uses, driven as a screen would. */
public class LibraryViewsTest extends LibTestBase {
    /** the text the switcher last put up (its two children take turns) */
    private static String shown(CTextSwitcher switcher) {
        return ((TextView) switcher.getChildAt(0)).getText() + "" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void theSwitcherTurnsItsTextsOverEveryFourSecondsAndTheWebViewShowsEscapedHtml() {
        CTextSwitcher switcher = new CTextSwitcher(CApplication.appContext);
        switcher.setStringList(Arrays.asList("平静", "有点累"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("平静", shown(switcher));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals("平静", shown(switcher));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("有点累", shown(switcher));

        CWebView web = new CWebView(CApplication.appContext);
        web.loadRichText("&lt;p&gt;你好&lt;/p&gt;");
        assertEquals("<p>你好</p>", shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void thePlayViewPreparesItsSourceThenPlaysAndPauses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = "http://127.0.0.1/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        CPlayView play = new CPlayView(activity);
        activity.setContentView(play);
        play.setSource(path);
        play.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.getKeepScreenOn());
        play.pause();
        assertFalse(play.getKeepScreenOn());
    }
}
