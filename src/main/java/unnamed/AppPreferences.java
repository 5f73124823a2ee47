/*
 * Reads and writes a few values in the app's default SharedPreferences through static accessors.
 * Each accessor first calls ensurePrefs, which caches the preferences object on first use, so only
 * the first Context passed has any effect. Writes go through apply, so they are queued and not yet
 * on disk when the setter returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanlavo.base.AppHelper;

public class AppPreferences {

    private static SharedPreferences prefs = null;

    private static void ensurePrefs(Context ctx) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
    }

    public static boolean getFlagOne(Context ctx) {
        ensurePrefs(ctx);
        return prefs.getBoolean("d4bqz5KB", false);
    }

    public static boolean getFlagTwo(Context ctx) {
        ensurePrefs(ctx);
        return prefs.getBoolean("StQUBysafaX7", false);
    }

    public static int getStoredInt(Context ctx) {
        ensurePrefs(ctx);
        // When the key is absent, the default comes from AppHelper.getDefaultValue().
        return prefs.getInt("yno3ssxbbg", AppHelper.getDefaultValue());
    }

    public static boolean getModeFlag(Context ctx) {
        ensurePrefs(ctx);
        // The key depends on ResourceConfig.tempIndex, so the value equal to 1 and every other
        // value each keep their own flag.
        if (ResourceConfig.tempIndex == 1) {
            return prefs.getBoolean("aBDTu9yIZ", false);
        }
        return prefs.getBoolean("J5o1EIU", false);
    }

    public static boolean hasPreference(Context ctx) {
        ensurePrefs(ctx);
        // Reports only whether the key exists, whatever value it holds.
        return prefs.contains("rclJpH");
    }

    public static void setFlagTwo(Context ctx, boolean flagTwo) {
        ensurePrefs(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("StQUBysafaX7", flagTwo);
        edit.apply();
    }

    public static void setStoredInt(Context ctx, int flagRM) {
        ensurePrefs(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("yno3ssxbbg", flagRM);
        edit.apply();
    }

}
