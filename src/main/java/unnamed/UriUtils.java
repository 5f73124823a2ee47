/*
 * Resolves a content Uri to a filesystem path. For authorities starting with the checked prefix it
 * copies the stream into a jpg in the external cache directory, named from the current time, and
 * returns that copy's path, while getPathFromUri hands the Uri to PathResolver. Every failure ends
 * in null, with some exceptions printed and others ignored.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    public static String getGooglePhotosPath(Context context, Uri uri) {
        String path = null;
        if (uri != null && uri.getAuthority() != null) {
            // Any other authority returns null and copies nothing.
            if (uri.getAuthority().startsWith("com.google.android.apps")) {
                path = copyUriToTempPath(context, uri);
            }
        }
        return path;
    }

    private static File createTempImageFile(Context context) {
        // The name comes from the current millisecond, so two copies made in the same millisecond
        // share one file.
        return new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
    }

    private static File copyStreamToFile(Context context, InputStream input) throws IOException {
        // A null stream yields null and creates no file.
        if (input != null) {
            byte[] buffer = new byte[8192]; // 8kb

            File out = createTempImageFile(context);
            OutputStream output = new FileOutputStream(out);

            int read;
            // Copies in 8 KiB chunks until read reports end of stream.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();

            // A failure while closing is printed and the file is still returned.
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return out;
        }
        return null;
    }

    private static String copyUriToTempPath(Context context, Uri uri) {
        String result = null;
        if (uri.getAuthority() != null) {
            InputStream input = null;
            try {
                // A missing source or an I/O error returns null silently, while a
                // SecurityException is printed; in every case the finally block closes the input.
                input = context.getContentResolver().openInputStream(uri);
                File copied = copyStreamToFile(context, input);
                if (copied != null) {
                    result = copied.getPath();
                }
            } catch (FileNotFoundException ex) {
                // ignored, no path is returned
            } catch (IOException e) {
                // ignored, no path is returned
            } catch (SecurityException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri != null) {
            // Any exception from PathResolver is printed and null is returned.
            try {

                return PathResolver.getPath(context, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
