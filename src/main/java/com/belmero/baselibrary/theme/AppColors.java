/*
 * Holds app-wide paths and the theme colour, computed once when the class first loads.
 * CApplication.appContext must already be set by then.
 */
package com.belmero.baselibrary.theme;

import com.belmero.baselibrary.R;

import obj.CApplication;

import utils.ResourceUtils;

public class AppColors {

    public static String cacheDir;
    public static String imageDir;
    public static String tempPath;
    public static int themeColor;

    static {
        CApplication.appContext.getPackageName();

        // 本地缓存路径
        cacheDir = CApplication.appContext.getCacheDir().getAbsolutePath();
        // Each path is the cache dir plus a string resource, joined by plain concatenation, so any
        // separator must come from the resource.
        String mFixPath = AppColors.cacheDir + CApplication.appContext.getString(R.string.cfg_app_fixPath);
        String mAvatarPath = AppColors.cacheDir + CApplication.appContext.getString(R.string.cfg_app_cachePath_avatar);
        imageDir = AppColors.cacheDir + CApplication.appContext.getString(R.string.cfg_app_cachePath);
        AppColors.tempPath = AppColors.cacheDir + CApplication.appContext.getString(R.string.cfg_app_tempPath);
        String mConfigPath = AppColors.cacheDir + CApplication.appContext.getString(R.string.cfg_app_cachePath_config);

        // 全局应用色值
        themeColor = ResourceUtils.getColorFromContext(CApplication.appContext, R.color.app_theme);
    }

}
