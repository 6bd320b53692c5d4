package com.valnefen.depression.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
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
import view.CPlayView;
import view.CTableLayout;
import view.CTextSwitcher;
import view.CWebView;

/** Views of the library that no app screen uses, driven as a screen would. */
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
        new LayoutBinder<>(form).fill(new JSONObject().put("agree", true).put("city", "杭州"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agree.isChecked());
        assertEquals("杭州", city.getText().toString());
    }
}
