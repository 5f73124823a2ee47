/*
 * Shared state and helpers for a collage save job that runs off the UI thread. The editor fills in
 * the public fields before calling execute(). The size limit and output format are read from
 * settings when the job is created. When the save finishes, the result is handed back to the
 * editor on the UI thread. The file helpers remove failed output or make a saved file known to the
 * media scanner.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Handler;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

import java.io.File;

/**
 * Base of the save jobs. The output size and format start from the settings (AppPreferences);
 * the editor sets resultHandler, which gets message 1 to retry after a size step-down, and
 * 1792 to 1795 for failures.
 */
public abstract class AsyncJob {
    public Activity activity;
    public CollageItem[] items;
    public ActivityMessageHandler handler;
    public Handler resultHandler;
    public PhotoView photoView;
    public DoodleView doodleView;
    /**
     * Read once, when the job is created, so a settings change does not affect a job that already
     * exists.
     */
    public int maxSize = AppPreferences.getStoredInt(com.lanlavo.base.AppHelper.getAppContext());
    /**
     * 1 writes PNG, 2 also makes the saved file known to the gallery, any other value writes JPEG.
     */
    public int outputMode = AppPreferences.getFlagTwo(com.lanlavo.base.AppHelper.getAppContext()) ? 1 : 0;
    public String resultPath;

    /**
     * Starts the save on its own thread.
     */
    public abstract void execute();

    public int getOutputMode() {
        return outputMode;
    }

    public String getOutputPath() {
        return resultPath;
    }

    public boolean shouldShowWatermark() {
        return true;
    }

    /**
     * Runs on the save thread; the editor takes the saved file to the share screen.
     */
    public void onExportComplete(final Activity activity, final String path) {
        // Hops to the UI thread because the activity method touches views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CollageActivity) activity).launchEditorWithPath(path, getOutputMode());
            }
        });
    }

    public void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored, so a file that cannot be deleted is left in place
            // without notice.
            new File(path).delete();
        }
    }

    public void openFile(String path) {
        // Runs with no completion callback, so the caller is not told when the scan ends.
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
    }
}
