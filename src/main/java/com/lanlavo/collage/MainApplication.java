package com.lanlavo.collage;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanlavo.base.MyApplication;
import com.lanlavo.base.common.AppLifecycle;
import com.lanlavo.base.common.ContextHolder;
import com.lanlavo.image.ImageModule;

import unnamed.Preloader;
import unnamed.LibModuleConfig;
import unnamed.ImageModuleConfig;
import unnamed.MemoryCacheManager;
import unnamed.DebugConfig;

/**
 * 入口Application
 *
 */
public class MainApplication extends com.lanlavo.base.MyApplication implements AppLifecycle.Callback {

    @Override
    public void onCreate() {
        // The base application setup runs before the holders and library registration below.
        super.onCreate();

        ContextHolder.init(this);
        AppLifecycle.init(this);

        registerLibraries();
        initPlaceholder();

        DebugConfig.setDebugMode(isDebugMode());
    }

    private void registerLibraries() {
        try {
            // A VerifyError from preloading is swallowed so module registration still runs.
            Preloader.preload();
        } catch (VerifyError error) {
        }
        ImageModule.getInstance().register(new ImageModuleConfig());
        com.lanlavo.lib.LibModule.getInstance().register(new LibModuleConfig());
    }

    /**
     * Always false here. Its value goes to DebugConfig at the end of onCreate.
     */
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MemoryCacheManager.get(this).clearMemory();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The system trim level is passed to the memory cache unchanged.
        MemoryCacheManager.get(this).trimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android does not call onTerminate on production devices, so this clear may never run.
        ContextHolder.clear();
    }

    private void initPlaceholder() {
    }
}
