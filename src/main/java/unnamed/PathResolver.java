/*
 * Turns a picked image Uri into a filesystem path, for code that reads files directly.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Resolves a Uri to a file path: a file Uri gives its path, a content Uri the "_data" column of
 * its row, anything else null.
 */
public class PathResolver {
    public static String getPath(Context context, Uri uri) {
        // The scheme match ignores case, and a Uri without a scheme matches neither branch and
        // gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                try {
                    // An empty result gives null, and the cursor is closed in finally even on the
                    // early return.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
