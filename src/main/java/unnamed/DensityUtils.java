/*
 * Converts dp lengths to whole pixels using the display density of a given context.
 */
package unnamed;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts density-independent pixels to whole pixels for the context's display, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11dp at
        // density 1.5 gives 16.5, which truncates to 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
