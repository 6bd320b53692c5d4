/*
 * Loads a drawable by resource id, using the theme-less Resources call up to API 21 and the themed
 * overload above it.
 */
package compat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 获取图片
 */


public class DrawableCompat {

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Resources res, int id,Resources.Theme theme) {
        // At exactly LOLLIPOP the first branch wins and the theme is ignored; together the two
        // conditions cover every level.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id, theme);
        }
        return null;
    }
}
