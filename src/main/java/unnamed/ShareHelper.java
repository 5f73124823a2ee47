/*
 * Builds ACTION_SEND intents that carry a stream Uri and MIME type and grant read permission on
 * the Uri. Each one is started for a result when code is not -1, and started plainly otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ShareHelper {
    /**
     * Returns false for an empty package name or when no activity in that package handles the
     * intent, and true once it has started.
     */
    public static boolean shareToPackage(String packageName,
                                         Activity activity,
                                         final int code,
                                         Uri uri,
                                         String type
    ) {
        if (TextUtils.isEmpty(packageName)) return false;
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(packageName);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.setType(type);
        // setFlags replaces all existing flags, so it must come before addFlags, or the read grant
        // would be lost.
        send.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (code != -1)
                activity.startActivityForResult(send, code);
            else activity.startActivity(send);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public static void share(Activity activity,
                             final int code,
                             Uri uri, String type)
    {
        // No package is set, so any matching app can receive the intent. ActivityNotFoundException
        // is not caught here and reaches the caller.
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.setType(type);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (code != -1)
            activity.startActivityForResult(send,code);
        else activity.startActivity(send);
    }

}
