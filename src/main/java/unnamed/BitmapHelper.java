/*
 * Provides bitmap allocation with garbage-collection retries, matrix-based scaling and rotation
 * onto new canvases, EXIF-aware sampled file decoding, and two-pass resource decoding.
 * createBitmapSafely is the allocator behind scaleBitmap and rotateBitmap, and decodeSampledBitmap
 * hands its result to correctBitmapOrientation, which reads EXIF through readExifRotation and
 * rotates through rotateBitmap. No state is held beyond the shared instance, but the recycling
 * rules differ: scaleBitmap recycles its source only on request, while rotateBitmap recycles it on
 * every success. Allocation and decode failures come back as null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stateless helpers for decoding, scaling and rotating bitmaps, reached through one shared
 * instance.
 */
public class BitmapHelper
{
    /**
     * Set once by getInstance; none of the helpers read or write any field, so sharing it carries
     * no state between calls.
     */
    private static BitmapHelper instance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static BitmapHelper getInstance() {
        if (BitmapHelper.instance == null) {
            BitmapHelper.instance = new BitmapHelper();
        }
        return BitmapHelper.instance;
    }
    
    /**
     * Turns the EXIF Orientation tag into clockwise degrees: 3 gives 180, 6 gives 90 and 8 gives
     * 270. A missing tag defaults to 1, and every other value, mirrored ones included, gives 0.
     */
    public int readExifRotation(String path) {
        try {
            final ExifInterface exif = new ExifInterface(path);
            final int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        }
        catch (IOException ex2) {
            // A file that cannot be read counts as unrotated rather than failing the caller.
            return 0;
        }
    }
    
    /**
     * Makes up to three attempts, asking for garbage collection twice before each retry, and
     * returns null if all fail. A null config means ARGB_8888. A zero or negative size fails every
     * attempt and yields null. OutOfMemoryError is not caught here, so callers catch it
     * themselves.
     */
    public Bitmap createBitmapSafely(final int width, final int height, Bitmap.Config config) {
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap createBitmap = null;
        // firstFailed turns false only when the first call returns, so any caught exception from
        // it leads to the second attempt.
        boolean firstFailed = true;
        // secondFailed stays false when the second attempt is skipped and becomes true only if
        // that attempt throws.
        boolean secondFailed = false;
        try {
            // Bitmap.createBitmap throws IllegalArgumentException when width or height is zero or
            // negative, which is why such sizes fail every attempt.
            createBitmap = Bitmap.createBitmap(width, height, config);
            firstFailed = false;
        }
        catch (IllegalArgumentException ex) {}
        catch (NullPointerException ex2) {}
        // Retry after asking the VM to free memory
        if (createBitmap == null || firstFailed) {
        	System.gc();
        	System.gc();
            try {
                createBitmap = Bitmap.createBitmap(width, height, config);
                secondFailed = false;
            }
            catch (IllegalArgumentException ex3) {
                secondFailed = true;
            }
            catch (NullPointerException ex4) {
                secondFailed = true;
            }
        }
        // After a successful first attempt createBitmap is set and secondFailed is still false, so
        // this third attempt is skipped.
        if (createBitmap == null || secondFailed) {
        	System.gc();
        	System.gc();
            try {
                createBitmap = Bitmap.createBitmap(width, height, config);
            }
            catch (IllegalArgumentException ex5) {}
            catch (NullPointerException ex6) {}
        }
        return createBitmap;
    }
    
    /**
     * Output size is truncated: 801x601 at 0.5 gives 400x300. If allocation fails, this returns
     * null and leaves the source intact. The source is recycled only after a successful draw, and
     * only when recycleSource is set.
     */
    public Bitmap scaleBitmap(final Bitmap source, final float widthRatio, final float heightRatio, final boolean recycleSource) {
        final int newWidth = (int)(source.getWidth() * widthRatio);
        final int newHeight = (int)(source.getHeight() * heightRatio);
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = createBitmapSafely(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError ex) {}
        if (scaledBitmap == null) {
            return null;
        }
        final Canvas canvas = new Canvas(scaledBitmap);
        final Matrix scaleMatrix = new Matrix();
        // The same ratios that sized the output map source pixels onto it, so the source fills the
        // new bitmap up to the truncated fraction of a pixel.
        scaleMatrix.postScale(widthRatio, heightRatio);
        // The filter turns on anti-aliasing and bitmap filtering for every draw on this canvas, on
        // top of the same flags set on the Paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(source, scaleMatrix, paint);
        // Recycling waits until after drawBitmap, which still reads the source pixels.
        if (recycleSource) {
            source.recycle();
        }
        return scaledBitmap;
    }
    
    /**
     * Same as scaleBitmap with one ratio for both axes; 0.25 on 800x600 gives 200x150.
     */
    public Bitmap scaleBitmapUniform(final Bitmap bitmap, final float scale, final boolean recycleOriginal) {
        return this.scaleBitmap(bitmap, scale, scale, recycleOriginal);
    }
    
    /**
     * Rotates about the centre into a box whose sides are swapped for quarter turns: 400x300 at 90
     * degrees gives 300x400. The original is always recycled on success, so callers must not use
     * it afterwards. On a null return it is left alone.
     */
    public Bitmap rotateBitmap(final Bitmap original, final int rotation) {
        int rotatedWidth = original.getWidth();
        int rotatedHeight = original.getHeight();
        // Any rotation that is not a multiple of 180 swaps the sides, including negative quarter
        // turns such as -90, since -90 % 180 is -90 in Java.
        if (rotation % 180 != 0) {
            rotatedWidth = original.getHeight();
            rotatedHeight = original.getWidth();
        }
        final Matrix matrix = new Matrix();
        // Moves the centre to the origin, rotates, then moves it to the centre of the new box.
        // This keeps the whole image inside the output bitmap.
        matrix.postTranslate(-original.getWidth() / 2.0f, -original.getHeight() / 2.0f);
        matrix.postRotate((float)rotation);
        matrix.postTranslate(rotatedWidth / 2.0f, rotatedHeight / 2.0f);
        Bitmap result = null;
        try {
            // OutOfMemoryError and NullPointerException from the full-size allocation both lead to
            // the half-size fallback.
            result = createBitmapSafely(rotatedWidth, rotatedHeight, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError ex) {}
        catch (NullPointerException ex2) {}
        // Fall back to half resolution when the full-size bitmap cannot be allocated
        if (result == null) {
            try {
                // Each truncated side is halved again, so 301x401 gives 150x200.
                result = createBitmapSafely(rotatedWidth / 2, rotatedHeight / 2, Bitmap.Config.ARGB_8888);
                // The extra scale is applied after the other steps, so the whole rotated image
                // shrinks into the half-size bitmap. For example, 3000x4000 becomes 1500x2000.
                matrix.postScale(0.5f, 0.5f);
            }
            catch (OutOfMemoryError ex3) {
                result = null;
            }
            catch (NullPointerException ex4) {
                result = null;
            }
        }
        if (result == null) {
            return null;
        }
        final Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The matrix maps original coordinates into result, so a 90 degree turn of 400x300 lands
        // exactly inside the 300x400 box.
        canvas.drawBitmap(original, matrix, paint);
        original.recycle();
        return result;
    }
    
    /**
     * Decodes with a sample size based on the longer side, then applies EXIF rotation. Returns
     * null if both decode attempts fail.
     */
    public Bitmap decodeSampledBitmap(final String filePath, final int targetSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(filePath, options);
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        int width = outWidth;
        int height = outHeight;
        final int exifRotation = this.readExifRotation(filePath);
        // True for 90 and 270, where the displayed width and height are the stored ones swapped.
        if (exifRotation / 90 % 2 == 1) {
            width = outHeight;
            height = outWidth;
        }
        options.inJustDecodeBounds = false;
        // The ratio is truncated: a 4000x3000 image with targetSize 1024 gives 3.9, so 3. Images
        // smaller than the target stay at 1.
        int inSampleSize = (int)(Math.max(width, height) / (float)targetSize);
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            try {
                // The first decode uses the truncated ratio; only an OutOfMemoryError leads to the
                // retry below.
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
            catch (OutOfMemoryError ex) {
                try {
                    System.gc();
                    // Doubling the sample size halves each dimension again, so memory use drops to
                    // roughly a quarter.
                    options.inSampleSize = inSampleSize * 2;
                    bitmap = BitmapFactory.decodeFile(filePath, options);
                }
                catch (OutOfMemoryError ex2) {}
            }
        }
        catch (NullPointerException ex3) {}
        // bitmap stays null if both decodes failed or a NullPointerException was caught.
        if (bitmap != null) {
            // correctBitmapOrientation reads EXIF again and recycles this bitmap when it rotates
            // it, so only the returned reference is valid.
            bitmap = this.correctBitmapOrientation(bitmap, filePath);
        }
        return bitmap;
    }
    
    /**
     * Returns null for a null or recycled input. When a rotation is applied, the passed bitmap is
     * recycled by rotateBitmap and a new one is returned. An empty path skips the EXIF lookup.
     * VerifyError and OutOfMemoryError are swallowed, and whatever bitmap reference is held at
     * that point is returned.
     */
    public Bitmap correctBitmapOrientation(Bitmap bitmap, final String filePath) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // On API level ECLAIR or older the bitmap is returned unrotated.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
                return bitmap;
            }
            int exifRotation = 0;
            if (filePath.length() > 0) {
                exifRotation = this.readExifRotation(filePath);
            }
            if (exifRotation > 0) {
                // If rotateBitmap cannot allocate it returns null, and the caller then gets null
                // rather than the unrotated bitmap.
                bitmap = this.rotateBitmap(bitmap, exifRotation);
            }
        }
        catch (VerifyError ve) {}
        catch (OutOfMemoryError e) {}
        return bitmap;
    }
    
    /**
     * Reads the resource twice from one stream: first for its bounds, then, after reset, for its
     * pixels. The sample size becomes 2 only when the longer side is over twice reqSize. For
     * example, 1000x600 with reqSize 400 decodes to 500x300.
     */
    public Bitmap decodeScaledResource(final Context context, final int resourceId, final float reqSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Starts at 1, so resources within twice reqSize decode at full size.
        options.inSampleSize = 1;
        InputStream is = null;
        boolean error = false;
        try {
            is = context.getResources().openRawResource(resourceId);
        }
        catch (Exception e) {
            // Any exception from opening the resource, such as an unknown id, skips decoding and
            // returns null.
            error = true;
        }
        Bitmap bitmap = null;
        if (!error) {
            // The bounds pass only fills outWidth and outHeight; bitmap stays null here.
            BitmapFactory.decodeStream(is, null, options);
            final int width = options.outWidth;
            final int height = options.outHeight;
            // A resource whose size cannot be read returns null without a second decode.
            if (width > 0 && height > 0) {
                // Square images take the height branch, which gives the same test.
                if (width > height) {
                    if (width > 2.0f * reqSize) {
                        options.inSampleSize = 2;
                    }
                }
                else if (height > 2.0f * reqSize) {
                    // Sample size 2 halves each side, so 1000x600 is halved only when reqSize is
                    // under 500.
                    options.inSampleSize = 2;
                }
                options.inJustDecodeBounds = false;
                try {
                    // The bounds pass consumed the stream, so it must be rewound before decoding
                    // pixels. If it cannot be rewound, the method returns null.
                    is.reset();
                    error = false;
                }
                catch (IOException e2) {
                    error = true;
                }
                if (!error) {
                    // Decodes the pixels with the chosen sample size; null if the stream data
                    // cannot be decoded.
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                }
            }
        }
        // The stream is closed on every path where it was opened.
        if (is != null) {
            try {
                is.close();
            }
            catch (IOException ex) {}
        }
        return bitmap;
    }
}
