/*
 * A sticker drawn on a collage canvas. It loads a bitmap from one of three sources, pads it with a
 * transparent margin and draws it through a matrix built from the inherited scale, flip, rotation
 * and translation. loadBitmap must run after canvasWidth and canvasHeight are set, since it sizes
 * the image from them and then calls rebuildBitmapWithBorder, which sets the outline points and
 * center offsets that draw and onScale use. draw also detects when the sticker has left the view
 * and saves its position once, and onTouchUp sets the translation back to the saved position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;

import com.lanlavo.collage.data.StickerData;

public class StickerLayer extends TransformableItem {

    public String stickerName;
    public String tag;
    protected StickerData data;
    public String note;
    public int sourceType;
    public Bitmap bitmap;
    public int resourceId;
    public String filePath;
    public boolean locked2;
    /**
     * Fractions of the canvas width and height at which rebuildBitmapWithBorder centers the
     * bitmap; 0.5 is the middle.
     */
    public float pivotX;
    public float pivotY;
    public float sizeRatio;
    /**
     * Horizontal scale factor applied about the bitmap center in draw; 1 leaves the bitmap as is,
     * a negative value mirrors it.
     */
    public int flipScale;
    /**
     * Chooses the decoder in loadBitmap: 3 decodes stickerName, 0 the resource id and 2 filePath;
     * any other value loads nothing, so loadBitmap returns false.
     */
    public int sourceKind;
    public int layerOrder;
    private boolean animating;
    private boolean dirty2;
    private Paint borderPaint;
    /**
     * Null until the first selected draw, then caches the capabilities answer for this layer.
     */
    private Boolean canvasSupportsLines;
    /**
     * Given in dp and multiplied by screen density in the constructor, e.g. 2 at density 3 gives 6
     * pixels.
     */
    public float borderWidth = 2.0F;
    /**
     * Scaled in the constructor by screen width over 1024 and rounded, e.g. 6 * 1080 / 1024 =
     * 6.33, which becomes 6.
     */
    public float handleSize = 6.0F;

    public StickerLayer(Context context) {
        super(context);
        pivotX = 0.5f;
        pivotY = 0.5f;
        sizeRatio = 0.26f;
        animating = false;
        locked2 = false;
        dirty2 = false;
        flipScale = 1;
        borderPaint = new Paint();
        borderWidth *= context.getResources().getDisplayMetrics().density;
        handleSize = Math.round((handleSize * context.getResources().getDisplayMetrics().widthPixels) / 1024.0F);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xff2196f3);
    }

    @Override
    public void draw(Canvas canvas) {
        // Until a live bitmap exists, nothing is drawn and the out-of-bounds state is not updated.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The order is: scale and flip about the bitmap center, rotate about it, then move.
        // contentOffsetX and contentOffsetY already place the center at the pivot, so a translation of 0
        // leaves it there.
        baseMatrix.reset();
        baseMatrix.postScale(scaleX, scaleX, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        baseMatrix.postScale(flipScale, 1.0F, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        baseMatrix.postRotate(rotation, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        baseMatrix.postTranslate(translateX + contentOffsetX, translateY + contentOffsetY);
        // mappedPoints receives the nine outline points of bounds in screen coordinates; onScale
        // and isOutOfBounds read them from here.
        baseMatrix.mapPoints(mappedPoints, bounds);
        // The position is recorded only on the first out-of-bounds frame. positionSaved stops later
        // out-of-bounds frames from overwriting it.
        if (isOutOfBounds(mappedPoints)) {
            if (!positionSaved) {
                outOfBounds = true;
                saveOriginPosition();
                positionSaved = true;
            }
        } else {
            positionSaved = false;
            outOfBounds = false;
        }
        canvas.drawBitmap(bitmap, baseMatrix, null);
        Path path = new Path();
        if (selected) {
            canvas.save();
            // Concatenating baseMatrix lets the border be drawn in bitmap coordinates, so it
            // scales, flips and rotates with the sticker.
            canvas.concat(baseMatrix);
            if (canvasSupportsLines == null) {
                canvasSupportsLines = CanvasCapabilities.getInstance().supportsLines(canvas);
            }
            if (canvasSupportsLines.booleanValue()) {
                canvas.drawLine(0.0F, 0.0F, boxWidth, 0.0F, borderPaint);
                // The two vertical lines sit half a stroke inside the box edges, so their whole
                // stroke falls within 0..boxWidth.
                canvas.drawLine(boxWidth - borderWidth / 2.0F, 0.0F, boxWidth - borderWidth / 2.0F, boxHeight, borderPaint);
                canvas.drawLine(boxWidth, boxHeight, 0.0F, boxHeight, borderPaint);
                canvas.drawLine(borderWidth / 2.0F, boxHeight, borderWidth / 2.0F, 0.0F, borderPaint);
            } else {
                path.moveTo(0.0F, 0.0F);
                path.lineTo(boxWidth, 0.0F);
                path.lineTo(boxWidth, boxHeight);
                path.lineTo(0.0F, boxHeight);
                path.close();
                canvas.drawPath(path, borderPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
        // Clears the out-of-bounds flags and sets the translation to savedX and savedY, the values
        // saveOriginPosition last stored.
        positionSaved = false;
        outOfBounds = false;
        translateX = savedX;
        translateY = savedY;
    }

    @Override
    public boolean onScale(float scale) {
        // The scale is tried on a copy of the matrix, about the mapped center. It is kept only if
        // the longer of the left and top edges stays within the larger of canvasWidth and canvasHeight.
        // Otherwise nothing changes and false is returned.
        Matrix mat = new Matrix(baseMatrix);
        // Indices 16 and 17 hold the center from the last draw, so the trial scale pivots on the
        // sticker's on-screen center.
        mat.postScale(scale, scale, mappedPoints[16], mappedPoints[17]);
        float[] scaled = bounds.clone();
        mat.mapPoints(scaled, bounds);
        float dist1 = distance(scaled[0], scaled[1], scaled[12], scaled[13]);
        float dist2 = distance(scaled[0], scaled[1], scaled[4], scaled[5]);
        // Example: a 300-wide sticker doubled gives a top edge of 600, which passes on a 1080 by
        // 1920 canvas because it is compared with 1920.
        float maxDist = dist1 >= dist2 ? dist1 : dist2;
        if (maxDist <= ((float) (canvasHeight < canvasWidth ? canvasWidth : canvasHeight))) {
            // Only scaleX changes; draw rebuilds the matrix from it on the next frame, and
            // baseScale is set to the same value.
            scaleX *= scale;
            baseScale = scaleX;
            return true;
        }
        return false;
    }

    @Override
    public void translate(float dx, float dy) {
        translateY += dy;
        translateX += dx;
    }

    /**
     * The copy gets this layer's settings but no bitmap and a new identity matrix, so draw does
     * nothing until its bitmap is loaded or set. layerIndex and zOrder are filled from
     * getScaledWidth and getScaledHeight, sourceCenter from getMappedCenter, and data is shared by
     * reference.
     */
    @Override
    public StickerLayer copy(Context ctx) {
        StickerLayer result = new StickerLayer(ctx);
        result.baseMatrix = new Matrix();
        result.pivotX = pivotX;
        result.pivotY = pivotY;
        result.flipScale = flipScale;
        result.photoPath = photoPath;
        result.translateX = translateX;
        result.translateY = translateY;
        result.rotation = rotation;
        result.layerIndex = getScaledWidth();
        result.zOrder = getScaledHeight();
        result.scaleX = scaleX;
        result.sourceCenter = getMappedCenter();
        result.boxWidth = boxWidth;
        result.boxHeight = boxHeight;
        result.resourceId = resourceId;
        result.filePath = filePath;
        result.locked2 = locked2;
        result.animating = animating;
        result.dirty2 = dirty2;
        result.canvasWidth = canvasWidth;
        result.canvasHeight = canvasHeight;
        result.borderWidth = borderWidth;
        result.baseScale = baseScale;
        result.sizeRatio = sizeRatio;
        result.stickerName = stickerName;
        result.tag = tag;
        result.data = data;
        result.sourceKind = sourceKind;
        result.note = note;
        result.sourceType = sourceType;
        return result;
    }

    public boolean loadBitmap() {
        onTouchDown();
        // The longest side is limited to sizeRatio times the smaller of canvasWidth and canvasHeight, e.g.
        // 0.26 * 1080 = 280.8.
        float maxDim = canvasWidth * sizeRatio;
        if (canvasWidth > canvasHeight) {
            maxDim = canvasHeight * sizeRatio;
        }
        Bitmap raw = null;
        switch (sourceKind) {
            case 3:
                raw = CollageBitmapLoader.getInstance().decodeSampledBitmap(stickerName, (int) maxDim);
                break;
            case 0:
                raw = CollageBitmapLoader.getInstance().decodeScaledResource(context, resourceId, maxDim);
                break;
            case 2:
                raw = CollageBitmapLoader.getInstance().decodeSampledBitmap(filePath, (int) maxDim);
                break;
        }
        // A failed decode or an unknown sourceKind leaves bitmap as it was and returns false.
        if (raw == null) return false;
        // Scales the longest side to exactly maxDim, up or down: a 1000 by 500 decode with maxDim
        // 280.8 gives a ratio of 0.2808, about 281 by 140.
        float ratio = maxDim / (raw.getWidth() > raw.getHeight() ? (float) raw.getWidth() : (float) raw.getHeight());
        bitmap = CollageBitmapLoader.getInstance().scaleBitmapUniform(raw, ratio, false);
        if (bitmap == null) return false;
        // The box is the unpadded size plus two borders, which matches the padded bitmap that
        // rebuildBitmapWithBorder makes next.
        setSize(bitmap.getWidth(), bitmap.getHeight());
        // Must come after the bitmap and size are set: it pads the bitmap, recycles the unpadded
        // one and recomputes bounds and the center offsets.
        rebuildBitmapWithBorder();
        return true;
    }

    public int getResourceId() {
        return resourceId;
    }

    // True when the center and every outline point, shrunk toward the center, lie outside the view.
    public boolean isOutOfBounds(float[] outer) {
        // The center counts as inside only when strictly within 0..canvasWidth and
        // 0..canvasHeight; a center inside returns false at once.
        if (!(outer[16] > 0.0F && outer[16] < canvasWidth && outer[17] > 0.0F && outer[17] < canvasHeight)) {
            // The shrink ratio grows with scaleX but stays within 0.3..0.7: scaleX 2 gives 0.6,
            // scaleX 3 gives 0.9, capped to 0.7, so larger stickers test points nearer their real
            // outline.
            float ratio = 0.3f;
            if (scaleX > 1.0F) {
                ratio = 0.3f * scaleX;
            }
            if (ratio > 0.7f) {
                ratio = 0.7f;
            }
            // The inherited matrix field serves as scratch and is reset first. Only the first
            // eight points are tested, since the center stays fixed when scaling about itself.
            float[] inner = new float[18];
            matrix.reset();
            matrix.postScale(ratio, ratio, outer[16], outer[17]);
            matrix.mapPoints(inner, outer);
            // Any one of the eight shrunk points inside the view gives false; true comes only when
            // all eight lie outside.
            if (!(inner[0] > 0.0F && inner[0] < canvasWidth && inner[1] > 0.0F && inner[1] < canvasHeight)) {
                if (!(inner[2] > 0.0F && inner[2] < canvasWidth && inner[3] > 0.0F && inner[3] < canvasHeight)) {
                    if (!(inner[4] > 0.0F && inner[4] < canvasWidth && inner[5] > 0.0F && inner[5] < canvasHeight)) {
                        if (!(inner[6] > 0.0F && inner[6] < canvasWidth && inner[7] > 0.0F && inner[7] < canvasHeight)) {
                            if (!(inner[8] > 0.0F && inner[8] < canvasWidth && inner[9] > 0.0F && inner[9] < canvasHeight)) {
                                if (!(inner[10] > 0.0F && inner[10] < canvasWidth && inner[11] > 0.0F && inner[11] < canvasHeight)) {
                                    if (!(inner[12] > 0.0F && inner[12] < canvasWidth && inner[13] > 0.0F && inner[13] < canvasHeight)) {
                                        if (!(inner[14] > 0.0F && inner[14] < canvasWidth && inner[15] > 0.0F && inner[15] < canvasHeight)) {
                                            return true;
                                        }
                                        return false;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public void rotateBy(int degrees) {
        // No wrapping, so the angle can grow past 360.
        rotation += degrees;
    }

    public void saveOriginPosition() {
        // Truncates toward zero, e.g. -12.7 becomes -12.
        savedX = (int) translateX;
        savedY = (int) translateY;
    }

    public void setResourceId(int id) {
        resourceId = id;
    }

    public void setSize(int w, int h) {
        // Adds a border width on each side and truncates, e.g. 280 with border 6 gives 292.
        boxWidth = (int) (w + borderWidth * 2.0F);
        boxHeight = (int) (h + borderWidth * 2.0F);
    }

    public void rebuildBitmapWithBorder() {
        // Replaces the bitmap with one larger by a border width on every side, drawing the old
        // image at offset borderWidth; the new ARGB_8888 bitmap starts transparent, so the margin
        // stays clear.
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap scaled = CollageBitmapLoader.getInstance().createBitmapSafely(
                (int) (bitmap.getWidth() + borderWidth * 2.0F),
                (int) (bitmap.getHeight() + borderWidth * 2.0F),
                Bitmap.Config.ARGB_8888);
            // If the larger bitmap cannot be created, the method returns before bounds or offsets
            // are touched.
            if (scaled == null) return;
            Canvas c = new Canvas(scaled);
            // Turns on anti-aliasing and bitmap filtering for drawing into the new canvas.
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.TRANSPARENT);
            c.drawBitmap(bitmap, borderWidth, borderWidth, null);
            // The old bitmap is recycled, so it must not be drawn again.
            bitmap.recycle();
            bitmap = scaled;
        }
        if (bitmap != null) {
            int bW = bitmap.getWidth();
            int bH = bitmap.getHeight();
            // Nine x,y pairs clockwise from the top-left corner through each edge midpoint, with
            // the center last at indices 16 and 17; isOutOfBounds and onScale rely on this order.
            bounds = new float[18];
            bounds[0] = 0.0F;
            bounds[1] = 0.0F;
            bounds[2] = bW / 2.0F;
            bounds[3] = 0.0F;
            bounds[4] = bW;
            bounds[5] = 0.0F;
            bounds[6] = bW;
            bounds[7] = bH / 2.0F;
            bounds[8] = bW;
            bounds[9] = bH;
            bounds[10] = bW / 2.0F;
            bounds[11] = bH;
            bounds[12] = 0.0F;
            bounds[13] = bH;
            bounds[14] = 0.0F;
            bounds[15] = bH / 2.0F;
            bounds[16] = bW / 2.0F;
            bounds[17] = bH / 2.0F;
            mappedPoints = bounds.clone();
            // Puts the bitmap center at pivotX, pivotY of the canvasWidth by canvasHeight area: 0.5 * 1000
            // - 200 / 2 = 400 for a 200-wide bitmap.
            contentOffsetX = (pivotX * canvasWidth) - (bW / 2.0F);
            contentOffsetY = (pivotY * canvasHeight) - (bH / 2.0F);
        }
    }
}
