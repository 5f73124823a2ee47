/*
 * Replaces GPUImage for Robolectric, which has no OpenGL. The constructor does nothing and
 * setFilter only stores the filter. getBitmapWithFilterApplied adds that filter to the static
 * rendered list and returns a new colour-inverted copy of the input. Tests can then assert which
 * filters ran, and in what order, and tell a rendered result apart from its source photo.
 */
package com.lanlavo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's OpenGL drawing, which Robolectric lacks: GPUImage's off-screen call hands back a copy
 * of the photo with its colours inverted (so a test tells the result from the photo) and records the filter it was
 * given, so everything before and after it runs for real.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    /** The filters given to off-screen renderings, in order. */
    public static final List<GPUImageFilter> rendered = new ArrayList<>();
    /**
     * Per-instance filter; if setFilter was never called, null is what gets recorded.
     */
    private GPUImageFilter filter;

    /**
     * An empty body, so none of the real constructor's setup runs.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Recorded before drawing, one entry per call; the list is static and keeps growing across
        // calls unless a test clears it.
        rendered.add(filter);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint invert = new Paint();
        // Each colour row gives 255 minus that channel and the alpha row keeps alpha, so opaque
        // red (255,0,0) becomes (0,255,255) cyan.
        invert.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        new Canvas(result).drawBitmap(bitmap, 0, 0, invert);
        return result;
    }
}
