package base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {


    /**
     * A one-letter override. It only forwards to super and casts the result.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }



    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }



    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions V(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.V(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions W(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.W(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * The key argument is forwarded unchanged to super.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions d0(@NonNull com.bumptech.glide.load.c_2 key) {
        return (GlideRequestOptions) super.d0(key);
    }

    /**
     * The multiplier must lie between 0.0 and 1.0, as the annotation states.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions f0(boolean flag) {
        return (GlideRequestOptions) super.f0(flag);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions g0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.g0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions k0(boolean flag) {
        return (GlideRequestOptions) super.k0(flag);
    }



    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        return (GlideRequestOptions) super.apply(o);
    }

    @NonNull
    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }



    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }



    /**
     * super.clone() returns an object of this runtime class, so the cast holds. Changes to the
     * copy leave this instance as it was.
     */
    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions k(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.k(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.l();
    }



    /**
     * Unlike the others, this ignores what super returns and always returns this same instance.
     */
    @NonNull
    @Override
    public GlideRequestOptions O() {
        super.O();
        return (GlideRequestOptions) this;
    }
}
