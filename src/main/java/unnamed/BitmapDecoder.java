/*
 * Reads only the bounds, picks the largest power-of-two sample size whose halving still covers
 * width x height, then decodes the pixels at that size and config.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at a reduced size.
 */
public class BitmapDecoder {

    /**
     * Width and height of a decoded image.
     */
    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Decodes path in config, halving its size while it still covers width x height.
     */
    public static Bitmap decodeBitmap(String path, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // E.g. 4000x3000 with target 1000x750 goes to 2, then 4 (1000x750 still covers it), and
        // stops since 500 is under 1000.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }
}
