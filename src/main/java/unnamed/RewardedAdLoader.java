/*
 * Loads one rewarded ad by trying ad unit ids from a queue in turn, under a five-minute overall
 * timeout. load posts the timeout and polls the first id. Each failure records its error code and
 * moves on to the next id, and the listener hears onAdFailed only when the queue runs out or the
 * timeout fires. A successful load cancels the timeout, stamps the load time, stores the ad and
 * installs full-screen callbacks. destroy is final: it sets destroyed, drops the listener and the
 * ad, and unregisters the loader from RewardedAdManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Queue;

import com.lanlavo.base.AppHelper;

public class RewardedAdLoader {
    /**
     * Ids are removed as they are polled, so this loader never tries the same taken id twice.
     */
    private final Queue<String> adUnitIds;

    private boolean destroyed;
    /**
     * Stays zero until an ad loads; onLoadTimeout and isExpired both treat zero as not loaded.
     */
    private long loadTimeMillis;
    /**
     * Stays -1 until a load attempt fails with a code; this value is what the listener gets when
     * every id has failed.
     */
    private int lastErrorCode = -1;

    private RewardedAd rewardedAd;
    private Listener listener;
    private Runnable timeoutRunnable;

    RewardedAdLoader(Activity activity, AdIdProvider helper) {
        this.adUnitIds = helper.getAdUnitIds();
    }

    /**
     * Dropping the ad makes isReady return false.
     */
    private void clearAd(Context context) {
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    private void onLoadTimeout() {
        // Reports -12 only when nothing has loaded yet and the loader is still alive, so a late
        // timeout after success or destroy does nothing.
        if (!destroyed && loadTimeMillis == 0) {
            notifyFailed(-12);
        }
    }

    private void onUserEarnedReward(RewardItem item) {
        if (listener != null) {
            listener.onUserEarnedReward();
        }
    }

    private void loadAd(Context context, String adUnitId) {
        try {
            RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            super.onAdLoaded(ad);
                            onRewardedAdLoaded(ad);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // The failure is not passed to the listener here; the code is kept and
                            // the next id is tried.
                            clearAd(context);
                            lastErrorCode = loadAdError.getCode();
                            loadNextAd(context);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting the load counts as a failure with code -13 and
            // also moves on to the next id.
            lastErrorCode = -13;
            loadNextAd(context);
        }
    }

    private void loadNextAd(Context context) {
        String adUnitId = adUnitIds.poll();
        // A null from poll means the queue is empty. For example, if every id was an empty string,
        // no attempt was made and -1 is reported.
        if (adUnitId == null) {
            notifyFailed(lastErrorCode);
        } else if (TextUtils.isEmpty(adUnitId)) {
            // Empty ids are skipped without a load attempt.
            loadNextAd(context);
        } else {
            loadAd(context, adUnitId);
        }
    }

    private void notifyFailed(int errorCode) {
        // Cancels the pending timeout so it cannot report a second failure. The listener is called
        // before destroy because destroy clears it.
        AppHelper.getHandler().removeCallbacks(timeoutRunnable);
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
        destroy();
    }

    private void onRewardedAdLoaded(RewardedAd rewardedAd) {
        // Cancels the timeout; the nonzero load time set next also stops onLoadTimeout from
        // reporting.
        AppHelper.getHandler().removeCallbacks(timeoutRunnable);
        this.loadTimeMillis = System.currentTimeMillis();
        this.rewardedAd = rewardedAd;

        if (listener != null) {
            listener.onAdLoaded2();
        }

        // These callbacks are attached after onAdLoaded2 has already been delivered.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (listener != null) {
                    listener.onAdDismissed();
                }
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (listener != null) {
                    // A failure to show reaches the listener as onAdShowed followed by
                    // onAdDismissed, and the loader is then destroyed.
                    listener.onAdShowed();
                    listener.onAdDismissed();
                }
                destroy();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (listener != null) {
                    listener.onAdShowed();
                }
            }
        });

    }

    public void destroy() {
        destroyed = true;
        listener = null;
        clearAd(AppHelper.getContext());
        // After this, destroyed stays true and isReady returns false for good.
        RewardedAdManager.getInstance().remove(this);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isExpired() {
        // The threshold is evaluated in double: 3600000 * 3.0 / 4 = 2,700,000 ms, or 45 minutes
        // after the load. An ad that never loaded never expires.
        return loadTimeMillis > 0
                && (System.currentTimeMillis() - loadTimeMillis > 3600000 * 3.0 / 4);
    }

    public boolean isReady() {
        return !destroyed && rewardedAd != null;
    }

    public void load() {
        if (timeoutRunnable == null) {
            // Created once and reused, so removeCallbacks matches the same instance that was
            // posted.
            timeoutRunnable = this::onLoadTimeout;
        }
        // 5 * 60 * 1000 = 300,000 ms, covering the whole chain of id attempts and not each single
        // one.
        AppHelper.getHandler().postDelayed(timeoutRunnable, 5 * 60 * 1000);
        loadNextAd(AppHelper.getContext());
    }

    public void removeListener(Listener listener) {
        // Clears the listener only if it is the same instance, so an earlier owner cannot remove a
        // listener set after it.
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (activity != null && isReady()) {
            // Does nothing unless an ad is loaded and the loader is not destroyed; the reward
            // callback is forwarded to the listener.
            rewardedAd.show(activity, this::onUserEarnedReward);
        }
    }


    /**
     * Receives one of onAdFailed or onAdLoaded2 for the load, then show events for a loaded ad.
     */
    public interface Listener {
        void onAdFailed(int errorCode);
        void onUserEarnedReward();

        void onAdDismissed();
        void onAdShowed();
        void onAdLoaded2();
    }

}
