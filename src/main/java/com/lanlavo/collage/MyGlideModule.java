package com.lanlavo.collage;

import android.content.Context;

import collage.maker.photoeditor.R;

import java.io.File;

import unnamed.DiskCacheFactory;
import unnamed.GlideUtils;
import unnamed.ImageLoaderBuilder;
import unnamed.ImageLoaderModule;
import unnamed.StorageDirs;
import unnamed.ViewTargetConfig;

/**
 * Sets the view tag id and a 250 MiB disk cache under the app's "images" directory.
 */
public class MyGlideModule implements ImageLoaderModule {
    @Override
    public void applyOptions(Context context, ImageLoaderBuilder builder) {
        ViewTargetConfig.setTagId(R.id.gl);
        builder.setDiskCache(new DiskCacheFactory(new DiskCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return new File(StorageDirs.getBaseDir(), "images");
            }
        }, 250 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, GlideUtils glideUtils) {
    }
}
