/*
 * Configures Glide for the whole app. It adds a transcoder that turns decoded Bitmaps into
 * PaletteBitmaps and a loader that opens String models as streams through the ContentResolver. It
 * also routes URL fetches through the shared OkHttp client, and it sets the memory cache size,
 * bitmap pool size and log level.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import g8.OkHttpClientProvider;

import java.io.InputStream;

import k6.ContentStreamLoaderFactory;

import n6.PaletteBitmap;
import n6.PaletteBitmapTranscoder;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.register(Bitmap.class, PaletteBitmap.class, new PaletteBitmapTranscoder(glide));
        // Appending puts this loader after the String loaders Glide already has, so it is tried
        // only after them.
        registry.append(String.class, InputStream.class, new ContentStreamLoaderFactory(context.getContentResolver()));
        // Replace removes Glide's default GlideUrl loaders, so every network image load uses this
        // client and its timeouts.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpClientProvider.getInstance().getClient()));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // 50 MB for both the memory cache and the bitmap pool
        int cache = 50 * 1024 * 1024;
        builder.setMemoryCache(new LruResourceCache(cache));
        builder.setBitmapPool(new LruBitmapPool(cache));
        // Level 6 equals android.util.Log.ERROR, so only errors are logged.
        builder.setLogLevel(6);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turning this off means modules declared in AndroidManifest metadata are not loaded,
        // leaving this class as the only configuration.
        return false;
    }
}
