/*
 * Helpers for background paths, which may be asset URIs, plain numbers or file paths: they detect
 * and strip the asset prefix, parse a numeric index, check for a file and decode an asset at a
 * reduced sample size. decodeScaled reads the asset twice, first for its bounds only and then for
 * its pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Paths of the app's backgrounds: a file, or an asset named with the asset prefix.
 */
public class FileUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** The name is an asset of the app. */
    public static boolean hasPrefix(String path) {
        return path != null && path.startsWith(ASSET_PREFIX);
    }

    /** The asset's name inside the assets. */
    public static String removePrefix(String path) {
        // Requires a prefixed path; call hasPrefix first, because a shorter string makes substring
        // throw.
        return path.substring(ASSET_PREFIX.length());
    }

    /** The resource number that a background's name carries (as IndexedRequest rows do), or -1. */
    public static int toIndex(String path) {
        try {
            // Both the prefixed form of 12 and plain 12 give 12, and any non-numeric name gives
            // -1. A null path also gives -1, because parseInt throws NumberFormatException on
            // null.
            return Integer.parseInt(hasPrefix(path) ? removePrefix(path) : path);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A file that exists. */
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Decodes an asset sampled down to about width x height. */
    public static Bitmap decodeScaled(Context context, String name, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(name);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles only while the halved image still covers the target in both
            // directions: 4000x3000 toward 1000x750 gives 4. Zero or negative targets keep the
            // sample at 1.
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                    && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // A missing asset or a read error gives null.
            return null;
        }
    }
}
