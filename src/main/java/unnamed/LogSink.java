/*
 * Sends each breadcrumb to the debug log; a null text prints as "null".
 */
package unnamed;

import android.util.Log;

/**
 * Where DebugLog writes each breadcrumb: the system log.
 */
public class LogSink {
    public static void write(String text) {
        Log.d("DebugLog", "" + text);
    }
}
