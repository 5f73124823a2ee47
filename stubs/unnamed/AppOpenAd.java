// Stand-in for the app's ad object over the ad SDK (the app-open/native ad that AppOpenAdManager
// hands out and MainPage/ShareActivity attach, pause and resume): loads nothing from any network and
// reports no fill; the container it is attached to stays empty.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AppOpenAd {
   public interface Listener {
      void onAdDismissed(AppOpenAd ad);

      void onAdFailedToLoad(AppOpenAd ad);

      void onAdLoaded(AppOpenAd ad);
   }

   public long loadedAt;
   public boolean isLoading;
   private final Listener listener;

   public AppOpenAd(AdConfig config, Listener listener) {
      this.listener = listener;
   }

   // No fill is reported while the load still counts as running, so the manager's forced reload
   // in onAdFailedToLoad finds a load in progress and does not start another one.
   public void load(Context context, ViewGroup parent) {
      isLoading = true;
      listener.onAdFailedToLoad(this);
      isLoading = false;
   }

   public void attachTo(ViewGroup parent) {
   }

   public boolean canShow(Activity activity) {
      return false;
   }

   public void show() {
   }

   public boolean isShowing() {
      return false;
   }

   public void pause() {
   }

   public void resume() {
   }

   public void destroy() {
   }
}
