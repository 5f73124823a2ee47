/*
 * Loads a photo on a background thread, applies a filter set from FilterFactory and reports
 * progress and outcome to the caller's Handler as integer message codes. saveCollage is the export
 * path. It decodes at the largest usable size, draws a mosaic wherever the doodles cover the
 * photo, and writes a JPEG or PNG into the directory built from FilterConfig. loadScaled is the
 * preview path. It fits the photo into a width by height box, filters it and keeps it in a field
 * that getResult reads. Each public call starts a new Thread, and each step posts to the same
 * handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.lanlavo.image.FilterConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class BitmapLoader {

    /**
     * Set only by loadScaled and freed by release. decodeScaled and saveCollage use their own
     * local variables named result, which hide this field, so export never changes it.
     */
    private Bitmap result;
    /**
     * Every status message goes to this handler, including those sent from worker threads, so its
     * looper decides which thread handles them.
     */
    private Handler handler;

    public BitmapLoader(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns the filtered photo with the mosaic drawn over it, or null. Each failure, including
     * OutOfMemoryError, retries one step down MAX_SIZES and raises filterIndex by one, which here
     * counts attempts.
     */
    private Bitmap decodeScaled(CollageItem collageItem, final String path, int scaleIndex,
                               final int width, final ArrayList<Doodle> doodles, int filterIndex) {
        // filterIndex starts at 0 and rises by one on each retry, so at most three attempts are
        // made (0, 1 and 2) before giving up.
        if (filterIndex == 3) {
            return null;
        }
        // The recursion also stops when it runs past the smallest size. Starting at index 6 leaves
        // only indexes 6 and 7 to try.
        if (scaleIndex > MAX_SIZES.length - 1) {
            return null;
        }

        try {
            final int size = MAX_SIZES[scaleIndex];
            // The same size is passed for both bounds, so the longest side is held to
            // MAX_SIZES[scaleIndex], for example 1920.
            Bitmap bitmap = SampledBitmapLoader.getInstance().loadBitmap(
                    null, path, size, size);
            if (bitmap == null) {
                return decodeScaled(collageItem, path, ++scaleIndex, width, doodles, ++filterIndex);
            }
            Bitmap result = FilterFactory.applyFilter(
                    FilterFactory.createFilterFromSet(com.lanlavo.base.common.ContextProvider.getContext().getApplicationContext()),
                    bitmap, collageItem);

            if (result == null) {
                return decodeScaled(collageItem, path, ++scaleIndex, width, doodles, ++filterIndex);
            }

            sendProgress(true, 30);

            // A decoded photo is immutable, so the mosaic is drawn on a mutable copy.
            if (!result.isMutable()) {
                Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
                recycleBitmap(result);
                result = copy;
            }
            Canvas canvas = new Canvas(result);

            // Ratio of the decoded width to the width given by the caller. A 1920 px decode for a
            // 960 px view gives mw = 2, which scales both the mosaic block and the doodle strokes.
            float mw = 1.0f * result.getWidth() / width;
            Bitmap pixelate = pixelate(result, mw);
            Paint paint = new Paint();
            // Returns a layer that is transparent except under the doodle strokes, where the
            // mosaic shows through. Drawing it over result pixelates only the doodled areas.
            Bitmap doodleBitmap = renderWithLayers(pixelate, paint, doodles, null, mw);

            recycleBitmap(pixelate);

            // A null layer means a bitmap allocation failed inside renderWithLayers, so the whole
            // decode is retried at a smaller size.
            if (doodleBitmap != null) {
                canvas.drawBitmap(doodleBitmap, 0, 0, null);
                recycleBitmap(doodleBitmap);
                return result;
            } else {
                return decodeScaled(collageItem, path, ++scaleIndex, width, doodles, ++filterIndex);
            }

        } catch (OutOfMemoryError e) {
            // Running out of memory is treated like any other failure, so the next, smaller size
            // is tried.
            return decodeScaled(collageItem, path, ++scaleIndex, width, doodles, ++filterIndex);
        }
    }

    /**
     * Recycling a bitmap twice is avoided here, so callers may pass a bitmap that is null or
     * already recycled.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Largest first. saveCollage picks the starting index from this table, and decodeScaled only
     * ever moves toward the end.
     */
    private static final int[] MAX_SIZES = new int[]{1920, 1660, 1024, 960, 720, 640, 480, 320};

    private void notifySaved(final String path) {
        Message msg = Message.obtain();
        msg.what = 3120;
        msg.obj = path;
        handler.sendMessage(msg);
    }

    private void notifyStart() {
        handler.sendEmptyMessage(3104);
    }

    /**
     * obj tells the receiver which flow is reporting (true for saveCollage, false for loadScaled),
     * and arg1 carries the percentage.
     */
    private void sendProgress(boolean saveCollage, int progress) {
        Message msg;
        msg = Message.obtain();
        msg.what = 3105;
        msg.obj = saveCollage;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    /**
     * Posts the start message and 20% at once, then does all work off the calling thread. Every
     * failure ends with 3136 (decode) or 3137 (write), and success ends with 3120 carrying the
     * output path.
     */
    public void saveCollage(final CollageItem collageItem,
                            final String path, final int width, final int height, final ArrayList<Doodle> doodles) {
        notifyStart();
        sendProgress(true, 20);

        new Thread() {

            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the header for width and height; no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                final int realWidth = options.outWidth;
                final int realHeight = options.outHeight;
                // Zero or negative bounds mean the file could not be decoded, so the work stops
                // before any sizes are tried.
                if (realWidth <= 0 || realHeight <= 0) {
                    handler.sendEmptyMessage(3136);
                    return;
                }

                // Picks the first size that is not larger than the longest side. A 1700x1200 photo
                // skips 1920, matches 1660 and starts at index 1. A photo under 320 px keeps the
                // last index.
                int scale = Math.max(realWidth, realHeight);
                int firstScaleIndex = MAX_SIZES.length - 1;
                for (int index = 0; index < MAX_SIZES.length; index++) {
                    if (scale >= MAX_SIZES[index]) {
                        firstScaleIndex = index;
                        break;
                    }
                }

                Bitmap result = decodeScaled(collageItem, path, firstScaleIndex, width, doodles, 0);
                if (result == null) {
                    handler.sendEmptyMessage(3136);
                    return;
                }

                sendProgress(true, 50);

                Calendar c = Calendar.getInstance();
                Context context = com.lanlavo.base.common.ContextProvider.getContext().getApplicationContext();
                String filePath = FilterConfig.getInstance().getCloudDir(context)
                        + FilterConfig.getInstance().getSecondaryPath();
                // Writing goes ahead if the directory is already writable or can be created;
                // otherwise 3137 is sent.
                if (!FileUtil.isWritableDirectory(filePath) && !FileUtil.canCreateDirectory(filePath)) {
                    handler.sendEmptyMessage(3137);
                    return;
                }
                // JPEG has no alpha channel, so a bitmap that has alpha is saved as PNG to keep
                // its transparency.
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                String suffix = ".jpg";
                if (result.hasAlpha()) {
                    format = Bitmap.CompressFormat.PNG;
                    suffix = ".png";
                }
                sendProgress(true, 81);
                try {
                    // The name begins with a dot and includes the current time in milliseconds;
                    // createUniqueFile is given this candidate path.
                    String outPath = FileUtil.createUniqueFile(filePath + File.separator +
                            ".PhotoCollage_" + c.getTimeInMillis() + suffix);
                    if (outPath == null) {
                        handler.sendEmptyMessage(3137);
                    }

                    OutputStream os = FileUtil.openOutputStream(outPath);
                    if (os != null) {
                        sendProgress(true, 85);
                        // Quality 100 is the highest setting. PNG is lossless and ignores the
                        // value.
                        result.compress(format, 100, os);
                        sendProgress(true, 90);
                        os.flush();
                        os.close();

                        notifySaved(outPath);
                    } else {
                        handler.sendEmptyMessage(3137);
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(3137);
                } finally {
                    // The decoded bitmap is freed whether writing succeeded or failed, because
                    // nothing else holds it once this method ends.
                    recycleBitmap(result);
                }

            }

        }.start();

    }

    /**
     * Builds a new bitmap of the same size made of solid squares. Each square takes the colour of
     * the top-left source pixel of its block.
     */
    public Bitmap pixelate(Bitmap bitmap, float mw) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The block is 24 px at mw = 1 and grows with the ratio, for example 48 px at mw = 2.
        int pixelSize = (int) (24 * mw);

        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap mosaic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mosaicCanvas = new Canvas(mosaic);

        int row, col;
        // Rounded up, so a partial block at the edge is still filled. 1000 px at 48 px per block
        // gives 21 columns.
        int cols = (int) Math.ceil(width / (float) pixelSize);
        int rows = (int) Math.ceil(height / (float) pixelSize);
        int color;

        Rect rect;

        Paint mosaicPaint = new Paint();
        mosaicPaint.setAntiAlias(true);

        int right;
        int bottom;
        for (col = 0; col < cols; col++) {
            for (row = 0; row < rows; row++) {
                color = bitmap.getPixel(col * pixelSize, row * pixelSize);

                // Edge blocks are cut to the bitmap size. With 1000 px and 48 px blocks, the last
                // column covers 960 to 1000.
                right = col * pixelSize + pixelSize;
                if (right > width) {
                    right = width;
                }
                bottom = row * pixelSize + pixelSize;
                if (bottom > height) {
                    bottom = height;
                }
                rect = new Rect(col * pixelSize, row * pixelSize, right, bottom);

                mosaicPaint.setColor(color);
                mosaicCanvas.drawRect(rect, mosaicPaint);
            }
        }
        mosaicCanvas.save();
        return mosaic;
    }

    public Bitmap getResult() {
        return result;
    }

    /**
     * Two passes. The doodles are drawn onto a transparent bitmap, then the source is drawn onto a
     * second bitmap and masked with the first. Returns null if either allocation fails.
     */
    public Bitmap renderWithLayers(Bitmap bitmap, Paint paint, ArrayList<Doodle> layers, Doodle current, float mw) {
        // 涂鸦的透明层
        Bitmap pixelBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (pixelBitmap == null) {
            return null;
        }
        // Only the alpha of these strokes matters, because the mask keeps source pixels where the
        // stroke is opaque. Red is not visible in the result.
        paint.reset();
        paint.setColor(Color.RED);

        paint.setStyle(Paint.Style.STROKE);


        Canvas pixelCanver = new Canvas(pixelBitmap);

        // Any ratio other than 1 uses the draw overload that scales each doodle by mw on both
        // axes, so strokes recorded at view size line up with the larger bitmap.
        if (mw != 1.0f) {
            for (int k = 0; k < layers.size(); k++) {
                layers.get(k).draw(pixelCanver, mw, mw, paint);
            }
            if (current != null) {
                current.draw(pixelCanver, mw, mw, paint);
            }
        } else {
            for (int k = 0; k < layers.size(); k++) {
                layers.get(k).draw(pixelCanver, paint);
            }
            if (current != null) {
                current.draw(pixelCanver, paint);
            }
        }

        Bitmap doodleLayer = CollageBitmapLoader.getInstance().createBitmapSafely(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (doodleLayer == null) {
            return null;
        }
        // The same Canvas is pointed at the second bitmap, so the source is drawn into doodleLayer
        // while the mask stays intact.
        pixelCanver.setBitmap(doodleLayer);

        pixelCanver.drawBitmap(bitmap, 0, 0, null);
        // 绘制遮罩
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // DST_IN keeps the pixels already drawn, scaled by the alpha of the mask drawn next.
        // Pixels with no doodle become fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        pixelCanver.drawBitmap(pixelBitmap, 0, 0, paint);

        recycleBitmap(pixelBitmap);

        return doodleLayer;
    }

    // 加载缩放的Bitmap
    public void loadScaled(final CollageItem collageItem, final String path, final int width, final int height) {
        // Posts the start message and 20%, then on a worker thread fits the photo into width by
        // height and filters it. Success stores the bitmap in the result field and sends 3088;
        // every failure sends 3136.
        notifyStart();
        sendProgress(false, 20);

        new Thread() {

            @Override
            public void run() {
                // Width and height are given to the sampled loader as its bounds, but the decoded
                // bitmap can still be larger, which the next check handles.
                Bitmap bitmap = SampledBitmapLoader.getInstance().loadBitmap(null, path, width, height);
                if (bitmap == null) {
                    handler.sendEmptyMessage(3136);
                    return;
                }
                sendProgress(false, 50);

                // The scale fits the whole photo inside the box. For a 1000x500 box (ratio 2) and
                // a 1200x900 photo (ratio 1.33), height limits it: 500/900 gives about 667x500.
                if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
                    float matrixScale;
                    Matrix matrix = new Matrix();
                    if (width / (float) height > bitmap.getWidth() / (float) bitmap.getHeight()) {
                        matrixScale = height * 1.0f / bitmap.getHeight();
                    } else {
                        matrixScale = width * 1.0f / bitmap.getWidth();
                    }
                    try {
                        Bitmap scaledBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(width, height,
                                Bitmap.Config.ARGB_8888);
                        if (scaledBitmap == null) {
                            handler.sendEmptyMessage(3136);
                            return;
                        }
                        Canvas scaledBitmapCanvas = new Canvas(scaledBitmap);

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);

                        paint.setColor(Color.TRANSPARENT);

                        scaledBitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        paint.setColor(Color.WHITE);
                        matrix.postScale(matrixScale, matrixScale);

                        // The scaled photo is drawn at the top-left of a bitmap the full size of
                        // the box; any area it does not cover stays transparent.
                        scaledBitmapCanvas.drawBitmap(bitmap, matrix, paint);

                        recycleBitmap(bitmap);
                        bitmap = scaledBitmap;
                        sendProgress(false, 85);
                    } catch (OutOfMemoryError e) {
                        handler.sendEmptyMessage(3136);
                        return;
                    }
                }

                if (bitmap == null) {
                    handler.sendEmptyMessage(3136);
                    return;
                }

                Bitmap filtered = FilterFactory.applyFilter(
                        FilterFactory.createFilterFromSet(com.lanlavo.base.common.ContextProvider.getContext().getApplicationContext()),
                        bitmap, collageItem);

                // A filtered bitmap is kept in the field for getResult, and 3088 tells the handler
                // it is ready.
                if (filtered != null) {
                    result = filtered;
                    handler.sendEmptyMessage(3088);
                    return;
                }
                handler.sendEmptyMessage(3136);
            }
        }.start();
    }

    /**
     * Frees only the bitmap kept by loadScaled; exported bitmaps are already freed by saveCollage.
     */
    public void release() {
        recycleBitmap(result);
    }

}
