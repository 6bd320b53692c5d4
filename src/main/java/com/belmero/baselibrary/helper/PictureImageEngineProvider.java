/*
 * Loads every picture that PictureSelector shows through Glide, tied to the given Context. One
 * shared instance, reached through get(), serves all calls. The long-image variants ignore the
 * SubsamplingScaleImageView and load into the plain ImageView. Folder covers and grid cells are
 * center-cropped, and GIFs are decoded as animations.
 */
package com.belmero.baselibrary.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Gives PictureSelector its image loading, done by Glide.
 */
public class PictureImageEngineProvider implements ImageEngine {

    private static final PictureImageEngineProvider instance = new PictureImageEngineProvider();

    private PictureImageEngineProvider() {
    }

    public static PictureImageEngineProvider get() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The plain load only starts Glide's asynchronous request, so onHideLoading runs at once,
        // before the image has arrived; a null callback is skipped.
        loadImage(context, url, imageView);
        if (callback != null) {
            callback.onHideLoading();
        }
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView) {
        loadImage(context, url, imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // centerCrop fills the cover with the picture and cuts off what overflows instead of
        // leaving bars.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
