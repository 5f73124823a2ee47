/*
 * Static slot for a Context: init stores it, get and getContext read it, and clear empties it so
 * both return null until init runs again.
 */
package com.lanlavo.base.common;

import android.content.Context;

/**
 * The shared application context, set at the application's start (AppInitializer.init).
 */
public class ContextProvider {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return getContext();
    }

    public static void clear() {
        context = null;
    }
}
