/*
 * Reads an image file's EXIF orientation as an angle in degrees and uses it to rotate a decoded
 * bitmap through the loader's rotateBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

public class ImageUtils {
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Orientations other than the three pure rotations, flips included, and unreadable
            // files all give 0.
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException ignored) {}
        return 0;
    }

    public static Bitmap rotateByExif(Bitmap bitmap, String path) {
        try {
            // A null or recycled bitmap gives null; otherwise the same bitmap comes back unless a
            // positive rotation applies.
            if (bitmap == null || bitmap.isRecycled()) return null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
                int rotation = 0;
                // An empty path skips the EXIF read and leaves rotation 0.
                if (path.length() > 0) {
                    rotation = getExifRotation(path);
                }
                if (rotation > 0) {
                    bitmap = CollageBitmapLoader.getInstance().rotateBitmap(bitmap, rotation);
                }
            }
        } catch (VerifyError ignored) {}
        return bitmap;
    }
}
