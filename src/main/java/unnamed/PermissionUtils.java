/*
 * Decides which storage permissions apply on the running Android version, checks whether all of
 * them are granted, and asks for them. hasPermission is the check to make first. requestPermission
 * shows the system prompt, and openPermissionSettings leads to the app's settings page, where a
 * refused permission can still be granted.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The storage permission that home asks for before it opens the photo picker, the camera or settings.
 */
public class PermissionUtils {

    private static String[] storagePermissions() {
        // From Android 13 only the media-images permission applies; before that, both read and
        // write external storage are needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Activity activity) {
        // Below Android 6, permissions are granted at install time, so there is nothing to check.
        // On newer versions, every listed permission must be granted for true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : storagePermissions()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermission(Activity activity, int requestCode) {
        // On older versions no prompt is shown and no result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(storagePermissions(), requestCode);
        }
    }

    /**
     * Opens this app's page in the system settings, where a denied permission can be granted.
     */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The result arrives in onActivityResult with requestCode, and the grant must be checked
        // again there with hasPermission.
        activity.startActivityForResult(intent, requestCode);
    }
}
