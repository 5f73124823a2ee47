/*
 * The chooser's start folder always follows BaseCollage's current save path, and nothing separate
 * is stored.
 */
package unnamed;

import android.content.Context;

public class PathPreferences {

    /**
     * The folder the chooser opens in: the current save folder.
     */
    public static String getSavedPath(Context context) {
        return BaseCollage.getSavePath(context);
    }
}
