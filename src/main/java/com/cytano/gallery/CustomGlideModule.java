/*
 * Configures the app's Glide instance when it is built. It derives the sizes of the memory cache
 * and bitmap pool from one MemorySizeCalculator, keeps only error logging, and places a large disk
 * cache in the app's internal cache directory.
 */
package com.cytano.gallery;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import kotlin.jvm.internal.Intrinsics;

public final class CustomGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(builder, "builder");
        // Asks for a memory cache sized at 200 screens of pixels and an array pool of 200 bytes.
        // These are inputs only: the memory cache and bitmap pool sizes below are read back from
        // the built calculator.
        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(200.0F).setArrayPoolSize(200);
        MemorySizeCalculator calculator = calculatorBuilder.build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        // Sized for this device's memory
        builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
        // 6 is the value of android.util.Log.ERROR, so Glide logs only errors.
        builder.setLogLevel(6);
        // 1572864000 bytes is 1500 × 1048576, i.e. 1500 MiB, stored in a "glide_cache" folder
        // under the internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", 1572864000L));
    }

}
