/*
 * Application base that records itself in a static field at start, resolves the settings language
 * into a Locale and pushes it onto Resources. It also gives static access to the context, a
 * main-thread Handler and sizes taken from the display. onCreate must run before the static
 * getters, since they all read instance. updateLocale fills the locale field, which
 * getResourceConfig later hands to ActivityInitializer.
 */
package com.lanlavo.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import unnamed.LanguagePrefs;
import unnamed.Languages;

/**
 * The application object as the base module sees it: app context, main-thread handler, screen
 * width and the locale picked in the settings. MyApplication (and so the app's own Application)
 * extends it, so getInstance() is the running application once it is created.
 */
public class AppHelper extends Application {
    /**
     * Set only in onCreate and null before that, so getContext, getScreenWidth and getDefaultValue
     * need the application to have started.
     */
    private static AppHelper instance;
    /**
     * Bound to the main Looper when the class loads, so work posted through it from any thread
     * runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The locale every Resources gets through applyConfig: the picked language, or the system's
     * when none is picked.
     */
    private Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before updateLocale, so anything reached from the locale update can already use
        // getInstance and getContext.
        instance = this;
        updateLocale(this);
    }

    public static AppHelper getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Handler getHandler() {
        return handler;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it, like
     * Activity.runOnUiThread.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Default of the max output size setting (in P, the longer side): the largest size offered in
     * the settings that the screen's longer side reaches, else the smallest size offered.
     */
    public static int getDefaultValue() {
        android.util.DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
        // Example: a 1080 x 2340 screen gives 2340; the loop passes 2560 and stops at 2048. A
        // 600-pixel screen reaches no entry and ends on 640, the last value of at least 640.
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        int[] sizes = com.lanlavo.base.self.SizeOptions.sizes;
        int size = sizes[0];
        for (int i = 0; i < sizes.length && sizes[i] >= 640; i++) {
            size = sizes[i];
            if (size <= screen) break;
        }
        return size;
    }

    public Locale getResourceConfig() {
        return locale;
    }

    /**
     * Re-reads the picked language (LanguagePrefs index into Languages.tags, -1 for the system
     * language) and applies it to the application's resources.
     */
    public void updateLocale(Context context) {
        int index = LanguagePrefs.getIndex(context);
        // A negative index means following the system language. It is read from the system
        // Resources rather than this context's, which applyConfig may already have overridden.
        locale = index < 0 ? Resources.getSystem().getConfiguration().locale
                : Locale.forLanguageTag(Languages.tags[index]);
        applyConfig(context.getResources(), locale);
    }

    public static void applyConfig(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // Skips a null locale and an unchanged one, so the repeated calls made at each activity
        // start cost no resource update.
        if (locale != null && !locale.equals(config.locale)) {
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
