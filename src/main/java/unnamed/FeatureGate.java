/*
 * Lazily created singleton that answers feature checks from a purchase flag, the installed
 * packages, the device's OpenGL ES version and the device model. It holds no state of its own, so
 * every answer is recomputed on each call.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;

/**
 * Gates the editor's paid and device-dependent features (ToolbarFragment, ImageCropFragment).
 */
public class FeatureGate {
    private static FeatureGate instance;

    public static FeatureGate getInstance() {
        if (instance == null) {
            instance = new FeatureGate();
        }
        return instance;
    }

    /**
     * The remove-ads purchase, as recorded in FlagStore by the home screen's billing listener.
     */
    public boolean isPurchased() {
        return FlagStore.isEnabled();
    }

    /**
     * Whether the purchase can be offered at all: billing is reached through Google Play, so it
     * needs the Play Store installed.
     */
    public boolean isAvailable() {
        Context context = com.lanlavo.base.AppHelper.getContext();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false; any other exception also yields false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether this user may be offered the purchase: anyone who has not bought it.
     */
    public boolean isEligible(Context context) {
        return !isPurchased();
    }

    /**
     * GPU filters need OpenGL ES 2.0.
     */
    public boolean isFilterSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version into the upper 16 bits, so 0x20000 means 2.0, and
        // 0x30000 also passes.
        return info.reqGlEsVersion >= 0x20000;
    }

    /**
     * Samsung Galaxy Y models (GT-S5360 family).
     */
    public boolean isGalaxyYSeries() {
        String model = Build.MODEL;
        // Matching is by prefix, so any model string that begins with these characters counts.
        return model.startsWith("GT-S536");
    }
}
