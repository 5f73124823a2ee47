/*
 * Shows simple message dialogs, each with one dismiss button, for the editor's save, share and
 * failure outcomes; every method funnels into show.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import collage.maker.photoeditor.R;

/**
 * The editor's failure dialogs (CollageController.handler): 1793 no writable folder, 1792 file
 * not created, 1795 a photo could not be loaded, 1794 no space left.
 */
public class ResultDialogs {

    private static void show(Activity activity, String message) {
        // A null or finishing activity gets no dialog, because a window cannot be shown on an
        // activity that is going away.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.gk, null)
                .show();
    }

    public static void showSaved(Activity activity, String path) {
        show(activity, activity.getString(R.string.e8));
    }

    public static void showShared(Activity activity, String path) {
        show(activity, activity.getString(R.string.e8));
    }

    /** The photo at path could not be opened. */
    public static void showExported(Activity activity, String path) {
        // The path is formatted into the message string.
        show(activity, activity.getString(R.string.gh, path));
    }

    public static void showSaveFailed(Activity activity) {
        show(activity, activity.getString(R.string.e8));
    }
}
