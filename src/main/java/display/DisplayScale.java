package display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size used by the layout scaling: widthScale and heightScale are the screen width and
 * height in pixels, so a fraction of the design screen times the scale gives pixels.
 */
public class DisplayScale {
    /**
     * Width and height of the design screen that layout sizes refer to when a layout names none:
     * the screen itself (set in init), so such layouts keep their sizes.
     */
    public static int defaultDesignWidth = 750;
    public static int defaultDesignHeight = 1334;
    public static float widthScale = defaultDesignWidth;
    public static float heightScale = defaultDesignHeight;
    public static int screenWidth = defaultDesignWidth;
    public static int screenHeight = defaultDesignHeight;
    public static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        widthScale = screenWidth;
        heightScale = screenHeight;
        defaultDesignWidth = screenWidth;
        defaultDesignHeight = screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
