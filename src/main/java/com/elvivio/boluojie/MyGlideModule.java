/*
 * Glide module that moves Glide's disk cache into a "pic_cache" folder in the app's internal cache
 * directory, capped at the given size. It adds no components of its own.
 */
package com.elvivio.boluojie;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置Glide的磁盘缓存，20MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "pic_cache", 20971520));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
