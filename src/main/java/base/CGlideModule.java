/*
 * Configures Glide through its generated app module: registerComponents swaps the default
 * GlideUrl-to-InputStream loader for an OkHttp-backed one, so network image loads go through an
 * OkHttpClient.
 */
package base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public final class CGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The client uses OkHttp's default settings; interceptors or timeouts would go on this
        // builder before build.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(clientBuilder.build()));
    }
}
