/*
 * Supplies the picture selector library with local paths of images already in Glide's cache,
 * through one shared instance.
 */
package com.belmero.baselibrary.helper;

import android.content.Context;

import com.luck.picture.lib.engine.CacheResourcesEngine;

import java.io.File;

import utils.ImageUtils;

public class PictureCacheCallbackProvider implements CacheResourcesEngine {

    private static PictureCacheCallbackProvider instance;

    private PictureCacheCallbackProvider() {

    }

    // 单例
    public static PictureCacheCallbackProvider getInstance() {
        if (instance == null) {
            synchronized (PictureCacheCallbackProvider.class) {
                if (instance == null) {
                    instance = new PictureCacheCallbackProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public String onCachePath(Context context, String url) {
        // An empty string, not null, tells the caller that no cached file was found for url.
        String path = "";
        File file = ImageUtils.getGlideCachedFile(context, url);
        if (file != null) {
            path = file.getAbsolutePath();
        }
        return path;
    }
}
