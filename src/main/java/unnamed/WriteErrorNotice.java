/*
 * Shows a toast built from the path_not_writable string, with path as its format argument; it
 * keeps no state.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import collage.maker.photoeditor.R;

public class WriteErrorNotice {

    /**
     * Tells the user that nothing can be written to the folder at path.
     */
    public static void show(Activity activity, String path, boolean longDuration) {
        Toast.makeText(activity, activity.getString(R.string.path_not_writable, path),
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
