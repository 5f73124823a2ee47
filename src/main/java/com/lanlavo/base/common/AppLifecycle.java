/*
 * Static holder for the Application passed to init; a second init call replaces the first value.
 * Callback is an empty marker interface.
 */
package com.lanlavo.base.common;

import android.app.Application;

/**
 * Holds the running Application, set once at its start.
 */
public class AppLifecycle {
    /**
     * Implemented by the Application that calls init; it needs nothing beyond what Application
     * already has.
     */
    public interface Callback {
    }

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
