// Stand-in for the app's banner/native ad view over the ad SDK: loads nothing from any network and
// reports no fill, so no view is made and the ad container stays hidden.
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class AdViewFactory {
   public AdViewFactory(boolean flag) {
   }

   public View createView(ViewGroup container) {
      return null;
   }
}
