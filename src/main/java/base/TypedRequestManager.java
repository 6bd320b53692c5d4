/*
 * A Glide RequestManager that hands out TypedRequestBuilder instead of the plain builder. as() is
 * the single place where builders are constructed. The asBitmap, asDrawable, asFile, asGif,
 * downloadOnly and load overloads cast the super result, and those casts rely on Glide routing
 * these calls through as(). Request options given to setRequestOptions are turned into
 * GlideRequestOptions before Glide stores them.
 */
package base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class TypedRequestManager extends RequestManager {

	public TypedRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	@NonNull
	@CheckResult
	public <ResourceType> TypedRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		// Every typed factory in this class ends up here, so changing the builder class here
		// changes what all of them return.
		return new TypedRequestBuilder<>(glide, this, resourceClass, context);
	}

	@Override
	@NonNull
	@CheckResult
	public TypedRequestBuilder<Bitmap> asBitmap() {
		return (TypedRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	@NonNull
	@CheckResult
    public TypedRequestBuilder<Drawable> asDrawable() {
		return (TypedRequestBuilder<Drawable>) super.asDrawable();
	}

	@Override
	@NonNull
	@CheckResult
    public TypedRequestBuilder<File> asFile() {
		return (TypedRequestBuilder<File>) super.asFile();
	}

	@Override @CheckResult
	@NonNull
    public TypedRequestBuilder<GifDrawable> asGif() {
		return (TypedRequestBuilder<GifDrawable>) super.asGif();
	}

	@Override @CheckResult @NonNull
    public TypedRequestBuilder<File> downloadOnly() {
		return (TypedRequestBuilder<File>) super.downloadOnly();
	}

	@NonNull
	@Override
	@CheckResult
    public TypedRequestBuilder<Drawable> load(@Nullable Uri uri) {
		// Glide builds this request through asDrawable, which ends in as(), so the result is a
		// TypedRequestBuilder of Drawable and the cast holds.
		return (TypedRequestBuilder<Drawable>) super.load(uri);
	}

	@NonNull
	@Override @CheckResult
    public TypedRequestBuilder<Drawable> load(@Nullable String string) {
		return (TypedRequestBuilder<Drawable>) super.load(string);
	}

	/**
	 * Wraps plain options in GlideRequestOptions before applying them.
	 */
	@Override
	protected void setRequestOptions(@NonNull RequestOptions options) {
		// An object that is already a GlideRequestOptions is passed on as it is; any other options
		// are copied onto a new GlideRequestOptions through apply.
		super.setRequestOptions (options instanceof GlideRequestOptions ? options : new GlideRequestOptions().apply(options));
	}
}
