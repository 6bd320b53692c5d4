/*
 * Extends Glide's RequestBuilder so that every option, listener and load call returns a
 * TypedRequestBuilder, and a chain of calls keeps that type at each step. Most methods call the
 * super method and cast its result. The cast holds because Glide returns either this builder or a
 * clone of it, and a clone keeps the runtime class. The addListener and load overloads instead
 * drop the super result and return this. Instances come from the package-private constructor,
 * which TypedRequestManager.as calls for each typed request.
 */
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
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose option methods return this typed builder.
 */
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	/**
	 * Package-private, so only code in the base package, such as TypedRequestManager.as, creates
	 * these builders; all four arguments go unchanged to Glide's constructor.
	 */
	TypedRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
		// The value super returns is dropped, and the caller always gets back this same instance.
		super.addListener(requestListener);
		return this;
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
		// Glide merges the options onto the request; the cast is valid because the returned object
		// is this builder or a clone of it, and both are TypedRequestBuilder at runtime.
		return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> circleCrop() {
		return (TypedRequestBuilder<TranscodeType>) super.circleCrop();
	}

	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> clone() {
		// super.clone copies through Object.clone, so the copy keeps the runtime class
		// TypedRequestBuilder and the cast cannot fail.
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
	public TypedRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
		return (TypedRequestBuilder<TranscodeType>) super.error(resourceId);
	}

	@NonNull
	@Override
	@CheckResult
	public TypedRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
		return (TypedRequestBuilder<TranscodeType>) super.listener(requestListener);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> load(@Nullable Uri resourceUri) {
		// The Uri, Object and String overloads are each overridden so that every argument type
		// returns the typed builder; as in addListener, the super result is dropped and this is
		// returned.
		super.load(resourceUri);
		return this;
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<TranscodeType> load(@Nullable Object model) {
		// A null model is accepted, as the annotation allows, and this instance is still returned.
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
    public TypedRequestBuilder<TranscodeType> optionalCenterCrop() {
		return (TypedRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	@NonNull
	@Override
	@CheckResult
    public TypedRequestBuilder<TranscodeType> optionalCenterInside() {
		return (TypedRequestBuilder<TranscodeType>) super.optionalCenterInside();
	}

	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> optionalCircleCrop() {
		return (TypedRequestBuilder<TranscodeType>) super.optionalCircleCrop();
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> override(int width, int height) {
		// Width and height are target sizes in pixels, handed to Glide unchanged; the result is
		// cast like the other option methods.
		return (TypedRequestBuilder<TranscodeType>) super.override(width, height);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
		return (TypedRequestBuilder<TranscodeType>) super.placeholder(resourceId);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
		return (TypedRequestBuilder<TranscodeType>) super.placeholder(drawable);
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
		// The type parameter Y ties the value to its option, so a mismatched option and value pair
		// fails at compile time.
		return (TypedRequestBuilder<TranscodeType>) super.set(option, value);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> signature(@NonNull Key key) {
		return (TypedRequestBuilder<TranscodeType>) super.signature(key);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> sizeMultiplier(
			@FloatRange(from = 0, to = 1) float sizeMultiplier) {
		// The annotation limits the multiplier to the range 0 through 1. For example, 0.5 asks
		// Glide to load at half the target size, so a 400 by 200 target becomes 200 by 100.
		return (TypedRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> skipMemoryCache(boolean value) {
		// Passing true makes Glide bypass its memory cache for this request; false keeps the
		// normal memory cache lookup.
		return (TypedRequestBuilder<TranscodeType>) super.skipMemoryCache(value);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
		return (TypedRequestBuilder<TranscodeType>) super.transform(transformation);
	}
	@Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<TranscodeType> useAnimationPool(boolean value) {
		return (TypedRequestBuilder<TranscodeType>) super.useAnimationPool(value);
	}
}
