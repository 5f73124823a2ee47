// Stand-in for the rewarded video ad that unlocks content ("ClickVideoAd" on the share screen,
// sticker-pack unlock): loads nothing from any network and reports no fill, so the success
// callback is never called.
package unnamed;

import android.app.Activity;

public class PurchaseHelper {
   public interface Callback {
      void onSuccess();
   }

   public PurchaseHelper(Activity activity, Callback callback, String screenName) {
   }

   public void setSuccessCallback(Callback callback) {
   }

   public void launchPurchase() {
   }

   public void pause() {
   }

   public void resume() {
   }

   public void release() {
   }
}
