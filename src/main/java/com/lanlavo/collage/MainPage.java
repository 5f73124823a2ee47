/*
 * Main screen built on BaseMainPage that sizes and wires three layout tiles and runs an app-open
 * ad through the activity lifecycle. initViews lays out the tiles and preloads an ad. onResume
 * obtains the ad into adHolder from AppOpenAdManager and resumes it, and onPause pauses it.
 * onDestroy and onPremiumReady pass the ad to showAd and clear the field. Loading and obtaining
 * are skipped while FlagStore.isEnabled() returns true, and onPremiumReady also hides both ad
 * containers.
 */
package com.lanlavo.collage;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import collage.maker.photoeditor.R;

import unnamed.AppOpenAd;
import unnamed.AppOpenAdManager;
import unnamed.FlagStore;

public class MainPage extends BaseMainPage {

    /**
     * Holds the ad from createAd; it is null until one is obtained and again after it is handed to
     * showAd.
     */
    private AppOpenAd adHolder;

    /**
     * Loads through the shared manager with the application context rather than the activity.
     */
    private void preloadAd() {
        if (!FlagStore.isEnabled()) {
            AppOpenAdManager.getInstance().loadAd(getApplicationContext());
        }
    }
    /**
     * Each call reassigns adHolder with whatever the manager returns for the R.id.b5 container.
     */
    private void createAd() {
        if (!FlagStore.isEnabled()) {
            adHolder = AppOpenAdManager.getInstance().obtainAd(getApplicationContext(), (ViewGroup) findViewById(R.id.b5));
        }
    }

    // hides the ad views and releases the held ad
    @Override
    protected void onPremiumReady() {
        super.onPremiumReady();

        View bannerAdContainer = findViewById(R.id.kt);
        bannerAdContainer.setVisibility(View.GONE);

        // The b5 container is emptied before it is hidden, so no ad view stays attached to it.
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.b5);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        if (adHolder != null) {
            AppOpenAdManager.getInstance().showAd(this, adHolder);
            // Clearing the field stops onPause from pausing an ad that has already been handed
            // off.
            adHolder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes whatever ad is still held, possibly null, to showAd and then drops the reference.
        AppOpenAdManager.getInstance().showAd(this, adHolder);
        adHolder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adHolder != null) {
            adHolder.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // createAd runs before the null check, so an ad obtained here is resumed in the same pass.
        createAd();

        if (adHolder != null) {
            adHolder.resume();
        }
    }

    @Override
    protected void initViews() {
        // Sizing and listeners are skipped once the inherited viewsInitialized flag is set.
        if(!viewsInitialized) {
            ImageView bgImg = (ImageView) findViewById(R.id.bq);
            try {
                bgImg.setImageResource(R.drawable.hw);
            } catch (OutOfMemoryError ignored) {
                // If decoding the background runs out of memory, a plain color drawable is used
                // instead.
                bgImg.setImageDrawable(new ColorDrawable(0xFF9CB2C3));
            }

            // Two columns with three gaps fit the shorter screen side. For example, side 1080 with
            // gap 16 gives (1080 - 48) >> 1 = 516.
            int w = (Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) - 3 * getResources().getDimensionPixelOffset(R.dimen.e3)) >> 1;
            // Half of the tile width minus one gap: (516 - 16) >> 1 = 250, so two such tiles plus
            // a gap span 516.
            int h = (w - getResources().getDimensionPixelOffset(R.dimen.e3)) >> 1;
            View layoutCollage = findViewById(R.id.gn);
            View layoutEdit = findViewById(R.id.n1);
            View layoutPhotoBeauty = findViewById(R.id.gh);
            layoutCollage.getLayoutParams().width = w;
            layoutCollage.getLayoutParams().height = w;
            layoutEdit.getLayoutParams().width = w;
            layoutEdit.getLayoutParams().height = h;
            layoutPhotoBeauty.getLayoutParams().width = w;
            layoutPhotoBeauty.getLayoutParams().height = h;
            // Clicks go to the inherited View.OnClickListener implementation on this activity.
            layoutCollage.setOnClickListener(this);
            layoutEdit.setOnClickListener(this);
            layoutPhotoBeauty.setOnClickListener(this);
            findViewById(R.id.ly).setOnClickListener(this);
            findViewById(R.id.kt).setOnClickListener(this);
        }
        // Runs on every initViews call, outside the one-time guard.
        preloadAd();
    }
}
