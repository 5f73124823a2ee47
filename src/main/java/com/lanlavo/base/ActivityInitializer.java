/*
 * Re-applies the locale AppHelper last resolved (getResourceConfig) to the application-wide
 * Resources on each activity start; AppHelper.applyConfig does the actual work.
 */
package com.lanlavo.base;

import android.app.Activity;

/**
 * Per-activity setup run from BaseActivity.onCreate.
 */
public class ActivityInitializer {
    /**
     * Puts the picked language back on the application's resources, which the system resets to
     * the device locale on configuration changes; the activity's own resources get it in
     * BaseActivity.
     */
    public static void init(Activity activity) {
        // getInstance is null until AppHelper.onCreate has run, and in that case nothing is
        // applied.
        AppHelper helper = AppHelper.getInstance();
        if (helper != null) AppHelper.applyConfig(activity.getApplicationContext().getResources(), helper.getResourceConfig());
    }
}
