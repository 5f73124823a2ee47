/*
 * Runs process-wide setup on start and passes system memory warnings to Glide's image cache.
 * onCreate calls the base class first, then AppInitializer, AppLifecycle and the debug flag in
 * that order, and onTerminate clears the shared context held by ContextProvider.
 */
package com.lanlavo.collage;

import android.annotation.TargetApi;
import android.os.Build;

import com.bumptech.glide.Glide;

import com.lanlavo.base.MyApplication;
import com.lanlavo.base.common.AppLifecycle;
import com.lanlavo.base.common.ContextProvider;

import unnamed.DebugConfig;

/**
 * 入口Application
 *
 */
public class MainApplication extends com.lanlavo.base.MyApplication implements AppLifecycle.Callback {

    @Override
    public void onCreate() {
        super.onCreate();

        // Shares the context and registers the image and lib providers (AppInitializer does both).
        AppInitializer.init(this);
        AppLifecycle.init(this);

        initPlaceholder();

        // isDebugMode returns false, so debug mode stays off unless a subclass overrides it.
        DebugConfig.setDebugMode(isDebugMode());
    }

    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide chooses how much cached memory to release from the raw trim level.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        ContextProvider.clear();
    }

    private void initPlaceholder() {
    }
}
