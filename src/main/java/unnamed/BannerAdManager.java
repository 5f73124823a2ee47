/*
 * Shows a single shared banner ad inside a caller-supplied container, keeping the banner and the
 * current container in the AdManager singleton so they outlive this object. showBanner records the
 * container and listener, then either reattaches a banner already held or configures ads and
 * creates and loads a new one. The load callbacks clear the shared banner on failure, and on
 * success they notify the listener and attach to whatever container is current at that moment.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdManager {
    /**
     * Read only when a banner is created, so changing it affects later banners, not one already
     * held.
     */
    public static AdSize defaultAdSize = AdDefaults.bannerSize;

    private AdListenerCallback listener;
    private BannerView bannerView;

    private synchronized void initAds(Context context) {
        new AdConfig(true).apply(AdManager.getInstance().getContainer());
    }

    /**
     * Creates the BannerAd
     *
     * @param context applicationContext of activity
     */
    private synchronized void createBanner(Context context, AdSize adSize) {
        try {
            // Banner is already created
            if (bannerView != null) {
                return;
            }

            bannerView = new BannerView(context, adSize, AdManager.getInstance().getAdUnitId(context));
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.e("Ads", "onBannerFailed : " + (adError != null ? adError.getMessage() : ""));

                    // On failure the view is destroyed, and the shared slot is cleared only if it
                    // still holds this view, so a different banner registered since then is kept;
                    // nulling the field lets the next showBanner create a fresh one.
                    bannerView.destroy();

                    if (AdManager.getInstance().getBanner() == bannerView)
                        AdManager.getInstance().setBanner(null);

                    bannerView = null;
                }

                @Override
                public void onAdLoaded() {
                    Log.e("Ads", "onBannerLoaded");

                    if (listener != null)
                        listener.onAdLoaded();

                    // Attaches to the container that is current at load time, which may differ
                    // from the one passed when loading began.
                    if (AdManager.getInstance().hasBanner())
                        AdManager.getInstance().attachBanner(AdManager.getInstance().getContainer());
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });

            bannerView.loadAd();


            // Registered right after loadAd, so hasBanner is already true while loading and repeat
            // showBanner calls reattach instead of creating a second banner.
            AdManager.getInstance().setBanner(bannerView);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    public synchronized void showBanner(Context context, ViewGroup adView, AdListenerCallback listener) {
        if (adView == null || context == null)
            return;

        Context applicationContext = context.getApplicationContext();

        // reset banner container
        AdManager.getInstance().setContainer(adView);

        this.listener = listener;

        // Already have an banner, reset ads
        if (AdManager.getInstance().hasBanner()) {
            AdManager.getInstance().attachBanner(adView);
        }

        if (AdManager.getInstance().hasBanner()) {
            return;
        }

        // Create new banner
        initAds(applicationContext);
        createBanner(applicationContext, defaultAdSize);
    }

    /**
     * The banner itself stays registered in AdManager, so a later showBanner reattaches it rather
     * than loading a new one.
     */
    public void removeBanner(View parentView) {
        if (parentView == null) return;

        // Make sure to remove correct banner container
        ViewGroup adView = AdManager.getInstance().getContainer();
        if (parentView != adView) return;

        // Remove banner & listener
        adView.removeAllViews();

        AdManager.getInstance().setContainer(null);

        this.listener = null;
    }
}
