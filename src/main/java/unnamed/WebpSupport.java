/*
 * Reports whether a path ends in .webp on Android 4.0 (API 14) or later.
 */
package unnamed;

import android.os.Build;

public class WebpSupport {
    public static boolean isWebpFile(String path) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && path.endsWith(".webp");
    }

}
