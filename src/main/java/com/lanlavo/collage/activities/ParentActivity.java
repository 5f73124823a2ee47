/*
 * Shared base for the app's own screens, holding a view-setup flag for subclasses and a
 * banner-height helper.
 */
package com.lanlavo.collage.activities;

import com.lanlavo.base.self.BaseActivity;

/**
 * Base of the app's own screens (home, path chooser, editor).
 */
public abstract class ParentActivity extends BaseActivity {

    /**
     * Read by MainPage.initViews: its one-time view setup runs while this is false.
     */
    protected boolean viewsInitialized;

    /**
     * Default height of the ad bar (R.id.ig) reserved under the collage canvas: a standard banner,
     * 50dp. The controllers use the height of R.id.ih instead when it has a fixed one.
     */
    public float getBarHeight() {
        // The result is in pixels, not dp: at density 2.0 it is 100.
        return 50 * getResources().getDisplayMetrics().density;
    }
}
