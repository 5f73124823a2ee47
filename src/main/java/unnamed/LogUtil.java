/*
 * Writes error-level lines; a null message is logged as the text "null".
 */
package unnamed;

import android.util.Log;

/**
 * Error lines for PageLogger, written to the system log.
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
