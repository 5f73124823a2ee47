/*
 * Keeps where collages are saved, in the default shared preferences with a fallback to the default
 * storage directory when nothing was chosen. It also supplies the cache folder for previews and
 * the public camera folder.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Base of the collage renderer. Its static helpers keep the save folder, which the path chooser
 * stores in the default preferences under "0ZoCcwvT".
 */
public class BaseCollage {

    /**
     * The folder pictures are saved to: the one chosen in Settings, else the default directory.
     */
    public static String getSavePath(Context context) {
        // The default is used only when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("0ZoCcwvT", StorageDirs.getDefaultDirectory());
    }

    public static String getSaveDirectory(Context context) {
        return getSavePath(context);
    }

    public static void setSaveDirectory(Context context, String path) {
        // apply() updates memory at once, so the next getSavePath sees the new folder even before
        // the write reaches disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("0ZoCcwvT", path).apply();
    }

    public static String getFallbackDirectory(Context context) {
        // The context is not used; this is always the default directory.
        return StorageDirs.getDefaultDirectory();
    }

    /**
     * Folder for preview renders, which are not kept: the app's cache.
     */
    public static String getPreviewDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Folder the system camera writes new photos to (the shared DCIM folder), made if missing.
     */
    public static String getCameraFolder(Context context) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The mkdirs result is ignored, so the path is returned even when the folder could not be
        // made.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
