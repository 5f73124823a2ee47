/*
 * Static helpers over Context and PackageManager: version and installed-package checks, drawable
 * tinting, SDK level tests, and a counter that survives relaunches. The counter is kept in the
 * default SharedPreferences of the application context.
 */
package com.lanlavo.base.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.lanlavo.base.AppHelper;

public class ContextUtils {

    public static int getVersionCode(Context context) {
        // A NameNotFoundException becomes 0, so callers always get a number even when the lookup
        // fails.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Whether the package is present is judged only by whether getPackageInfo throws; the
        // returned info is discarded.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Mutates the drawable first, so drawables sharing its state (other stars) keep their tint.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * A counter kept across launches: each call returns the next value and stores it.
     */
    public static int nextCounter() {
        // Needs AppHelper to have started, since it reads AppHelper.getContext.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        // Example: a stored 4 gives 5, which is saved and returned; with nothing stored, the first
        // call returns 1. apply writes to disk asynchronously, but the in-memory preferences
        // already hold the new value for the next call.
        int counter = prefs.getInt("counter", 0) + 1;
        prefs.edit().putInt("counter", counter).apply();
        return counter;
    }

    public static boolean isApi16OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
