/*
 * Loads one Google Mobile Ads interstitial by trying ad unit ids from a queue in order, moving to
 * the next id whenever a load fails or throws. A five-minute timeout runs alongside, and the first
 * of success, exhausted queue or timeout cancels the rest and reports to the AdListener. After
 * loading, showAd displays the ad, and dismissal or a failed show reports to the listener and then
 * calls destroy. destroy sets closed and drops the listener and ad, which stops further loads and
 * timeout reports.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanlavo.base.AppHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Queue;

public class InterstitialLoader {
    private AdListener listener;
    private Runnable timeoutRunnable;
    private InterstitialAd ad;
    private long lastLoadTime;
    /**
     * Ids are consumed as they are polled, so a second load only tries the ids that are left and
     * fails at once if the queue is empty.
     */
    private final Queue<String> pendingIds;
    /**
     * Last failure reported to the listener: −1 if nothing was tried, the SDK code after a failed
     * load, −13 when load threw, and −12 is passed directly on timeout.
     */
    private int errorCode = -1;
    private boolean closed;

    public InterstitialLoader(AdIdProvider adIdProviderUc) {
        pendingIds = adIdProviderUc.getAdUnitIds();
    }

    private void clearAd() {
        if (ad != null) {
            ad = null;
        }
    }

    // Fires when nothing has loaded before the timeout
    private void onTimeout() {
        // lastLoadTime stays 0 until an ad arrives, so the timeout reports failure only if nothing
        // loaded and destroy has not run.
        if (!closed && lastLoadTime == 0) {
            notifyFailed(-12);
        }
    }

    private void loadAd(Context context, String adUnitId) {
        if (ad != null) {
            clearAd();
        }
        // Returns without a callback; with a null context and the loader still open, the pending
        // timeout reports −12 five minutes later.
        if (context == null || closed) {
            return;
        }
        try {
            InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    onAdReady(ad);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    clearAd();
                    // The code is saved before trying the next id, so when the queue runs out the
                    // last SDK error is what the listener sees.
                    errorCode = error.getCode();
                    loadNext(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -13;
            loadNext(context);
        }
    }

    // Tries the next ad unit id, skipping empty ones; reports the last error once the queue is empty
    private void loadNext(Context context) {
        String adId = pendingIds.poll();
        if (adId == null) {
            // A null from poll means the queue is exhausted; an empty id is skipped by recursing,
            // and if every id is empty the report is −1.
            notifyFailed(errorCode);
        } else if (!TextUtils.isEmpty(adId)) {
            loadAd(context, adId);
        } else {
            loadNext(context);
        }
    }

    private void notifyFailed(int errorCode) {
        AppHelper.getInstance().removeCallbacks(timeoutRunnable);
        if (listener != null) {
            listener.onAdFailedToLoad(errorCode);
        }
        // Both the timeout and the listener are gone after this, so a failure is reported at most
        // once.
        destroy();
    }

    private void onAdReady(InterstitialAd adIn) {
        AppHelper.getInstance().removeCallbacks(timeoutRunnable);
        lastLoadTime = System.currentTimeMillis();
        this.ad = adIn;
        if (listener != null) {
            listener.onAdLoaded();
        }
        // The content callback is attached only after onAdLoaded is delivered, so the listener may
        // still use showAd from inside onAdLoaded before any show event.
        adIn.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (listener != null) {
                    listener.onAdClosed();
                }
                destroy();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            // A failed show still reports onAdShown then onAdClosed, so a listener that waits for
            // the close event goes on as if the ad had been seen.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (listener != null) {
                    listener.onAdShown();
                    listener.onAdClosed();
                }
                destroy();
            }
        });
    }

    /**
     * Ad events that arrive after this find no listener, and closed blocks further loadAd calls
     * and the timeout report.
     */
    public void destroy() {
        closed = true;
        listener = null;
        clearAd();
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void load(Context context) {
        // When FlagStore is enabled, nothing loads, no timeout is posted and the listener gets no
        // callback.
        if (FlagStore.isEnabled()) {
            return;
        }
        // The same runnable is reused so removeCallbacks on success or failure cancels exactly the
        // posted timeout.
        if (timeoutRunnable == null) {
            timeoutRunnable = this::onTimeout;
        }
        // 300000 ms is five minutes.
        AppHelper.getInstance().postDelayed(timeoutRunnable, 300000);
        loadNext(context);
    }

    public void setListener(AdListener adListener) {
        this.listener = adListener;
    }

    public void showAd(Activity activity) {
        // Does nothing without an activity, when FlagStore is enabled, or when no ad is held yet
        // or destroy has cleared it.
        if (activity == null || FlagStore.isEnabled()) {
            return;
        }
        if (isLoaded()) {
            ad.show(activity);
        }
    }

    public interface AdListener {
        void onAdClosed();

        void onAdShown();

        void onAdFailedToLoad(int errorCode);

        void onAdLoaded();
    }
}
