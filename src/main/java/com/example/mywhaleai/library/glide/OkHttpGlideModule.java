package com.example.mywhaleai.library.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import app.core.common.util.AppContext;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@GlideModule
public final class OkHttpGlideModule extends AppGlideModule {
    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes, which fits in an int. This limit applies only to the
     * external cache.
     */
    public int diskCacheSize = 250 * 1024 * 1024;
    public int internalCacheSize = 100 * 1024 * 1024;

    /**
     * Resolved once, when the class loads, from the app context. This happens before applyOptions
     * checks the storage state, so it runs even when the internal cache is chosen. Without external
     * storage the directory is null and this reads "null", which that branch never uses.
     */
    public static final String externalCacheDir = String.valueOf(AppContext.get().getExternalCacheDir());

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also scanning the manifest for modules declared there.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig());
        // The external cache is used when storage is mounted read-write or read-only. Any other
        // state falls back to the 100 MB internal cache.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) //SD卡不可用
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, internalCacheSize));//使用内部储存
        } else {
            builder.setDiskCache(new DiskLruCacheFactory(externalCacheDir, "image_cache", diskCacheSize));//使用外部储存（SD卡）
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //创建 client 对象建造者
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        // Routes every GlideUrl-to-InputStream load through this OkHttp client instead of Glide's
        // default network stack.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }
}
