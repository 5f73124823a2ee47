/*
 * Shows one bitmap in an ImageView through a matrix built from two parts: a fit-to-view matrix
 * that is recomputed on every layout, and a user zoom and pan matrix that is kept across layouts.
 * A bitmap given before the view has a width is held as a Runnable and shown from onLayout. Zoom
 * animations post themselves to a main-thread Handler, one step per message, until they reach the
 * target. Every change to either matrix is followed by setImageMatrix(getImageViewMatrix()),
 * because that call is what makes the new matrix visible.
 */
package com.lanlavo.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.RotatedBitmap;

/**
 * An ImageView that shows a bitmap fitted to the view (baseMatrix) under the user's zoom and pan
 * (suppMatrix). The image matrix is always baseMatrix followed by suppMatrix, so subclasses map
 * bitmap coordinates to the screen with getImageMatrix().
 */
public class BaseCropView extends ImageView {
    /**
     * Fits the bitmap into the view, centred.
     */
    protected final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan on top of the fit.
     */
    protected final Matrix suppMatrix = new Matrix();
    /**
     * Holds the shown bitmap, with its rotation reset to 0 each time setCropBitmap shows one; a
     * null bitmap means nothing is shown, and center() and onLayout then do nothing.
     */
    protected final RotatedBitmap displayedImage = new RotatedBitmap(null);
    /**
     * Largest scale of suppMatrix, set when a bitmap is shown.
     */
    protected float maxZoom = 1f;

    /**
     * Reused buffer that getImageViewMatrix returns, so a caller must copy it before the next call
     * overwrites it.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array for getScale, kept to avoid an allocation on every zoom step.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Bound to the main looper so zoom steps touch the view on the UI thread; finishEditing clears
     * its whole queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A bitmap given before the view had a size; shown on the next layout.
     */
    private Runnable pendingShow;

    public BaseCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scale type, ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The field is cleared before run() because setCropBitmap may store a new pendingShow if
        // the width is still 0.
        Runnable show = pendingShow;
        if (show != null) {
            pendingShow = null;
            show.run();
        }
        // The fit is recomputed on each layout so a resized view refits the bitmap, while
        // suppMatrix keeps the user's zoom.
        if (displayedImage.getBitmap() != null) {
            computeBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows bitmap fitted to the view; resetSupp also drops the zoom and pan.
     */
    public void setCropBitmap(final Bitmap bitmap, final boolean resetSupp) {
        // Before the first layout the width is 0 and no fit can be computed; a later call replaces
        // an earlier pending one, so the latest bitmap wins.
        if (getWidth() <= 0) {
            pendingShow = new Runnable() {
                @Override
                public void run() {
                    setCropBitmap(bitmap, resetSupp);
                }
            };
            return;
        }
        displayedImage.setBitmap(bitmap);
        displayedImage.setRotation(0);
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            computeBaseMatrix();
            // For example, a 4000x3000 bitmap in a 1000x800 view gives max(4, 3.75) * 4 = 16; a
            // 100x100 bitmap gives 0.4, so the floor of 1 applies.
            maxZoom = Math.max(1f, Math.max((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight()) * 4f);
        } else {
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Ends a zoom still running and a bitmap still waiting for layout, so the image stays as it
     * is while it is saved.
     */
    public void finishEditing() {
        handler.removeCallbacksAndMessages(null);
        pendingShow = null;
    }

    private void computeBaseMatrix() {
        Bitmap bitmap = displayedImage.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // The smaller ratio fits the whole image: a 4000x3000 bitmap in a 1000x800 view gives
        // min(0.25, 0.267) = 0.25, which draws it at 1000x750 and translates it by (0, 25).
        float scale = Math.min(viewWidth / width, viewHeight / height);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after the fit, so zoom centres and pans are in view
        // pixels.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The zoom of suppMatrix (1 = fitted).
     */
    protected float getScale() {
        suppMatrix.getValues(matrixValues);
        // The X scale reads as the zoom because suppMatrix is only ever scaled and translated,
        // never rotated.
        return matrixValues[Matrix.MSCALE_X];
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * One step of a zoom: scales suppMatrix to scale about (centerX, centerY) and pans it by
     * (dx, dy).
     */
    protected void applyZoom(float scale, float centerX, float centerY, float dx, float dy) {
        // Only an upper bound is applied; scales below 1 pass through unchanged.
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        // postScale multiplies, so the target is turned into a ratio: going from a current 2 to a
        // target 3 posts 1.5.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale about (centerX, centerY) over durationMs, panning by offset along the way.
     */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs, final Point offset) {
        final float startScale = getScale();
        final float deltaScale = scale - startScale;
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            // The fraction of offset already applied, so each step adds only the increment.
            private float panned;

            @Override
            public void run() {
                // Clamping t makes the final step land exactly on fraction 1; a duration of 0
                // takes a single step.
                float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                float fraction = durationMs > 0 ? t / durationMs : 1f;
                // For example, with a 200 ms duration and frames at 50, 120 and 200 ms, the
                // fractions are 0.25, 0.6 and 1, so the steps are 0.25, 0.35 and 0.4, which sum to
                // the whole offset.
                float step = fraction - panned;
                panned = fraction;
                applyZoom(startScale + deltaScale * fraction, centerX, centerY, offset.x * step, offset.y * step);
                if (fraction < 1f) {
                    // Re-posting the same Runnable keeps the panned field across frames.
                    handler.post(this);
                }
            }
        });
    }

    /**
     * Moves the image so that it is centred on each asked axis where it is smaller than the view,
     * and otherwise leaves no gap at that axis' edges.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayedImage.getBitmap();
        if (bitmap == null) {
            return;
        }
        // The bitmap bounds are mapped to view pixels to measure the gaps.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                // For example, with a view height of 800, an image height of 600 and a top of 50,
                // dy = 100 - 50 = 50, so the top moves to 100.
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
        }
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
