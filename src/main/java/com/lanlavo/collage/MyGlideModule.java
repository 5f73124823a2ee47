/*
 * Glide module that stores Glide's view tag under its own resource id. It also puts the disk cache
 * in an "images" folder under StorageDirs.getBaseDir(), capped at 250 * 1024 * 1024 = 262,144,000
 * bytes.
 */
package com.lanlavo.collage;

import android.content.Context;

import collage.maker.photoeditor.R;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import unnamed.StorageDirs;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // A dedicated tag id lets the app's own View.setTag calls coexist with Glide's request
        // tag.
        ViewTarget.setTagId(R.id.gl);
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return new File(StorageDirs.getBaseDir(), "images");
            }
        }, 250 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
