package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingValueHolder;
import bind.obj.BindAttrs;
import io.CFile;
import obj.CApplication;
import obj.LayoutAttrs;
import uk.co.senab.photoview.PhotoViewAttacher;
import utils.ImageUtils;
import utils.Logger;

/**
 * Image view whose mapped value is an image URL or a local path, loaded through Glide. Zooming
 * (PhotoView) is switched on by the first call that needs the attacher.
 */
public class CImageView extends ImageView implements CustomAttrsHolder, BindAttrsHolder, MappingValueHolder {
    /** Views with a load in progress, so clearThread can cancel them. */
    private static final Set<CImageView> loading = Collections.newSetFromMap(new WeakHashMap<CImageView, Boolean>());
    private boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    /**
     * The last source asked for, stored before the load starts and kept whether or not the load
     * succeeds.
     */
    private String mappingValue;
    private LoadImageCallback loadImageCallback;
    private PhotoViewAttacher photoViewAttacher;

    public interface LoadImageCallback {
        void onBefore();

        void onSuccess(View view, Bitmap bitmap);

        void onFail();
    }

    public CImageView(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    public void setLoadImageCallback(LoadImageCallback loadImageCallback) {
        this.loadImageCallback = loadImageCallback;
    }

    public PhotoViewAttacher getPhotoViewAttacher() {
        // Lazy: the tap and long-click setters below create the attacher too, so calling either of
        // them turns zoom handling on.
        if (photoViewAttacher == null) photoViewAttacher = new PhotoViewAttacher(this);
        return photoViewAttacher;
    }

    /** Lets go of the zoom handler, once its page is gone. */
    public void clearPhotoViewAttacher() {
        if (photoViewAttacher != null) {
            photoViewAttacher.cleanup();
            // Nulled after cleanup so the next getPhotoViewAttacher call builds a fresh attacher.
            photoViewAttacher = null;
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        getPhotoViewAttacher().setOnViewTapListener(listener);
    }

    public void setOnViewLongClickListener(View.OnLongClickListener listener) {
        getPhotoViewAttacher().setOnLongClickListener(listener);
    }

    public void loadFromUrl(String url) {
        mappingValue = url;
        load(url);
    }

    public void loadLocalBitmap(String path) {
        mappingValue = path;
        load(new File(path));
    }

    private void load(Object source) {
        // onBefore runs before Glide is called; onSuccess or onFail follows unless the load is
        // cleared first.
        if (loadImageCallback != null) loadImageCallback.onBefore();
        try {
            // Added before the request starts and removed in both result callbacks and in the
            // catch, so the set holds only views whose load has not ended; the weak keys also drop
            // views that have been collected.
            loading.add(this);
            Glide.with(getContext()).asBitmap().load(source).into(new BitmapImageViewTarget(this) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    loading.remove(CImageView.this);
                    if (loadImageCallback != null) loadImageCallback.onSuccess(CImageView.this, resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    loading.remove(CImageView.this);
                    if (loadImageCallback != null) loadImageCallback.onFail();
                }
            });
        } catch (Exception e) {
            // A synchronous failure from the Glide call goes through the same onFail path as a
            // failed load.
            loading.remove(this);
            Logger.printException(CImageView.class, e);
            if (loadImageCallback != null) loadImageCallback.onFail();
        }
    }

    /** Saves the shown image as name.png in the app's pictures folder. */
    public boolean saveToDisk(String name) {
        Drawable drawable = getDrawable();
        // A missing drawable, or one that is not a BitmapDrawable, yields false without writing
        // anything.
        if (!(drawable instanceof BitmapDrawable)) return false;
        // getExternalFilesDir returns null when shared storage is unavailable. Otherwise the name
        // "cover" ends up as cover.png in that folder, and the result is whatever
        // ImageUtils.saveBitmapAsPng reports.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) return false;
        return ImageUtils.saveBitmapAsPng(((BitmapDrawable) drawable).getBitmap(), new CFile(dir.getPath(), name + ".png"));
    }

    /** Empties Glide's memory cache now and its disk cache on a pool thread. */
    public static void clearAllCache() {
        // Glide clears its memory cache on the main thread and its disk cache off it, hence the
        // split between this call and the pool task.
        Glide.get(CApplication.appContext).clearMemory();
        CApplication.runOnFixedPool(new Runnable() {
            @Override
            public void run() {
                Glide.get(CApplication.appContext).clearDiskCache();
            }
        });
    }

    /** Cancels the loads still in progress. */
    public static void clearThread() {
        // Walks a snapshot, so the set itself can be emptied in one step afterwards.
        for (CImageView view : new ArrayList<>(loading)) {
            try {
                Glide.with(view.getContext()).clear(view);
            } catch (Exception e) {
                Logger.printException(CImageView.class, e);
            }
        }
        loading.clear();
    }

    @Override
    public String getMappingValue() {
        return mappingValue;
    }

    /** A URL is loaded from the net, anything else as a local file; empty clears the image. */
    @Override
    public void setMappingValue(String value) {
        if (TextUtils.isEmpty(value)) {
            mappingValue = value;
            setImageDrawable(null);
        } else if (value.startsWith("http://") || value.startsWith("https://")) {
            loadFromUrl(value);
        } else {
            loadLocalBitmap(value);
        }
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applied immediately, so a null argument throws NullPointerException.
        customAttrs.applyToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }
}
