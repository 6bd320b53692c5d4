/*
 * Reads colours by resource ID through the theme-aware getColor on API 23 and above, and through
 * the older overload below that. Also reads asset files as UTF-8 text.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import obj.CApplication;

public class ResourceUtils {

    public static int getColorById(int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return CApplication.appContext.getResources().getColor(id);
        } else {
            return CApplication.appContext.getResources().getColor(id, null);
        }
    }

    public static int getColorFromContext(Context context, int id) {
        Resources resources = context.getResources();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return resources.getColor(id);
        } else {
            return resources.getColor(id, null);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes it as UTF-8. On
     * failure it logs the throwable, closes the stream if it was opened, and returns null.
     */
    public static String readAssetAsString(Context ctx, String path) {
        InputStream is = null;
        try {
            is = ctx.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "utf-8");
        } catch (Exception e) {
            Logger.logThrowable(ResourceUtils.class, e);
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }


}
