package base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import app.host.RequestListener;

/**
 * Request builder whose option methods return this typed builder.
 */
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	/**
	 * Package-private, so code outside package base gets builders from TypedRequestManager.as
	 * rather than by constructing them.
	 */
	TypedRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> l0(@Nullable RequestListener<TranscodeType> requestListener) {
		// Returns this rather than the parent's result, so the chain keeps the typed builder that
		// now holds the listener.
		super.l0(requestListener);
		return this;
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
		// The cast holds only while the parent returns this builder or a clone of it. The other
		// option overrides below rely on the same rule.
		return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> f() {
		return (TypedRequestBuilder<TranscodeType>) super.f();
	}

	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> clone() {
		// Object.clone keeps the runtime class, so the copy is still a TypedRequestBuilder and the
		// cast is sound.
		return (TypedRequestBuilder<TranscodeType>) super.clone();
	}

	@NonNull
	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
		return (TypedRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	@NonNull
	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
		return (TypedRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
	}

	@NonNull
	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
		return (TypedRequestBuilder<TranscodeType>) super.downsample(strategy);
	}

	@NonNull
	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> k(@DrawableRes int resourceId) {
		return (TypedRequestBuilder<TranscodeType>) super.k(resourceId);
	}

	@NonNull
	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> z0(@Nullable RequestListener<TranscodeType> requestListener) {
		return (TypedRequestBuilder<TranscodeType>) super.z0(requestListener);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> load(@Nullable Uri resourceUri) {
		// Like the other load overloads, this returns this directly instead of casting the
		// parent's return value.
		super.load(resourceUri);
		return this;
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> load(@Nullable Object model) {
		super.load(model);
		return this;
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> load(@Nullable String string) {
		super.load(string);
		return this;
	}

	@NonNull
	@Override
	@CheckResult
    public TypedRequestBuilder<TranscodeType> P() {
		return (TypedRequestBuilder<TranscodeType>) super.P();
	}

	@NonNull
	@Override
	@CheckResult
    public TypedRequestBuilder<TranscodeType> Q() {
		return (TypedRequestBuilder<TranscodeType>) super.Q();
	}

	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> R() {
		return (TypedRequestBuilder<TranscodeType>) super.R();
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> override(int width, int height) {
		return (TypedRequestBuilder<TranscodeType>) super.override(width, height);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> V(@DrawableRes int resourceId) {
		return (TypedRequestBuilder<TranscodeType>) super.V(resourceId);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> W(@Nullable Drawable drawable) {
		return (TypedRequestBuilder<TranscodeType>) super.W(drawable);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
		return (TypedRequestBuilder<TranscodeType>) super.priority(priority);
	}
	@Override
    @CheckResult
    @NonNull
    public <Y> TypedRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
		return (TypedRequestBuilder<TranscodeType>) super.set(option, value);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> signature(@NonNull Key key) {
		return (TypedRequestBuilder<TranscodeType>) super.signature(key);
	}
	/**
	 * The 0 to 1 range is a lint annotation only. This override passes the value to the parent
	 * without checking it.
	 */
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> e0(
			@FloatRange(from = 0, to = 1) float sizeMultiplier) {
		return (TypedRequestBuilder<TranscodeType>) super.e0(sizeMultiplier);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> f0(boolean value) {
		return (TypedRequestBuilder<TranscodeType>) super.f0(value);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> g0(@NonNull Transformation<Bitmap> transformation) {
		return (TypedRequestBuilder<TranscodeType>) super.g0(transformation);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> k0(boolean value) {
		return (TypedRequestBuilder<TranscodeType>) super.k0(value);
	}
}
