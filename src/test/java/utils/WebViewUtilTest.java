package utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewUtilTest {

    @Test
    public void theImagesOfAnEssayAreItsImgSourcesInOrder() {
        String content = "<p>a</p><img src=\"http://h/1.jpg\" alt=\"\"><p>b<IMG class='x' src='http://h/2.png'/></p>";
        assertEquals(Arrays.asList("http://h/1.jpg", "http://h/2.png"), WebViewUtil.getImagePath(content));
    }

    @Test
    public void textWithoutImagesHasNone() {
        assertTrue(WebViewUtil.getImagePath("<p>no pictures</p>").isEmpty());
        assertTrue(WebViewUtil.getImagePath(null).isEmpty());
    }
}
