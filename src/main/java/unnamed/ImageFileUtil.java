/*
 * Prepares photos for the editing screens in three steps. getLoadSizes reads only the bounds and
 * proposes a descending list of target sizes. decodeBitmap decodes the photo with a power-of-two
 * sample size that meets both a side limit and a pixel budget. saveBitmap writes a result to disk.
 * Each decode first reads the bounds only, so an unreadable file is caught without allocating any
 * pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Decoding and saving of the photos edited on the crop and blur screens.
 */
public class ImageFileUtil {
    /**
     * Longest sides tried when a photo is decoded for editing, largest first.
     */
    private static final int[] LOAD_SIZES = {2048, 1600, 1280, 1024, 800, 640};

    /**
     * The decode sizes to try for the photo at path, largest first: its own longest side if that
     * is smaller than the largest size, then every smaller size. A file that cannot be read gives
     * an empty array.
     */
    public static Integer[] getLoadSizes(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed bounds decode leaves outWidth and outHeight non-positive, and the check below
        // turns that into an empty result.
        int longest = Math.max(options.outWidth, options.outHeight);
        ArrayList<Integer> sizes = new ArrayList<>();
        if (longest <= 0) {
            return new Integer[0];
        }
        // Example: a photo whose longest side is 1500 gives [1500, 1280, 1024, 800, 640], one of
        // 3000 gives all six table sizes, and one of 500 gives just [500].
        if (longest < LOAD_SIZES[0]) {
            sizes.add(longest);
        }
        for (int size : LOAD_SIZES) {
            // The contains check drops a table size equal to the photo's own side, so a 1600-pixel
            // photo lists 1600 once, not twice.
            if (size <= longest && !sizes.contains(size)) {
                sizes.add(size);
            }
        }
        return sizes.toArray(new Integer[0]);
    }

    /**
     * Decodes path sampled down by powers of two until neither side exceeds maxSize and the
     * pixel count is at most maxPixels. Null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(Context context, String path, int maxSize, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example with maxSize 2048 and maxPixels 2000000 on a 4000x3000 photo: sample 2 gives
        // 2000x1500, which is still 3000000 pixels, so sample 4 gives 1000x750. The long cast
        // keeps the pixel product from overflowing an int.
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize
                || (long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes bitmap to dir/name (dir is created if missing) and returns the file's Uri.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) throws IOException {
        File folder = new File(dir);
        // exists is checked first, so an existing folder is not taken as a mkdirs failure.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(folder, name);
        // A file of the same name is overwritten, and the stream is closed in finally even when
        // compress fails or throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality is fixed at 100; lossless formats such as PNG ignore it.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
