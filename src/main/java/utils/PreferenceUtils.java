/*
 * Opens one SharedPreferences file in private mode on first use and caches it. Every get and put
 * goes through that instance.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import obj.CApplication;

public class PreferenceUtils {

    private static SharedPreferences pref = null;

    private static String prefixName = "_user_data";

    public static SharedPreferences getPreferences() {
        if (pref == null) {
            pref = CApplication.appContext.getSharedPreferences(prefixName, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * Prepends to the current name, so calls stack: "a" then "b" gives "ba_user_data". It only
     * takes effect before the first getPreferences call, because the cached instance is never
     * reopened.
     */
    public static void setPrefixName(String prefix) {
        prefixName = prefix + prefixName;
    }

    public static void putString2(String key, String value) {
        // apply commits to memory at once and writes to disk asynchronously, without reporting
        // failure.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getString2(String key) {
        return getStringWithDefault(key, "");
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean2(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

}
