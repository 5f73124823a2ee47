/*
 * Reports the screen width in dp by dividing the display's pixel width by its density.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display size in dp (BorderFragment spreads its bars out on screens at least 380dp wide).
 */
public class DisplayUtils {
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 pixels at density 3 gives 360dp.
        return dm.widthPixels / dm.density;
    }
}
