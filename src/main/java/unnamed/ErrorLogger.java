/*
 * Writes reported errors to the Android error log under one fixed tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Records an error that ErrorReporter reports: the place tag and the throwable, in the system log.
 */
public class ErrorLogger {
    public static void log(Context context, String message, Throwable error, boolean fatal) {
        // Concatenating with an empty string turns a null message into the text null instead of
        // passing null.
        Log.e("ErrorReporter", "" + message, error);
    }
}
