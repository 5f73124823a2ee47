/*
 * Draws a bitmap sticker with an optional white stroke border and an optional nine-patch backdrop,
 * transformed by scale, flip and rotation about the image centre and then translated. setBitmap
 * must run first: through layoutImage it builds the border segments, an 18-float grid of nine
 * reference points and the nine-patch bounds, then places the content by the placement ratios of
 * the view size. Each draw rebuilds baseMatrix from the fields and maps the grid into
 * mappedPoints, which onScale uses for its pivot and size limit and isOutOfView uses to detect
 * leaving the view. When the sticker leaves the view, draw stores its translation once via
 * savePosition, and onTouchUp copies that stored value back. The constructor buckets the screen
 * density into strokeScale before updateDensity derives the insets from it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

public class BorderedImageSticker extends TransformableItem {

    /**
     * Border stroke width before density scaling. It is multiplied by strokeScale or frameStrokeScale.
     */
    public static final int BORDER_WIDTH = 4;
    /**
     * These are pixel insets for the nine-patch; being negative, they make RectF.inset enlarge the
     * rectangle, so the nine-patch reaches past the bitmap on every side.
     */
    public static final float DPI_INSET_HDPI = -3.0f;
    public static final float DPI_INSET_XHDPI = -4.0f;
    public static final float DPI_INSET_MDPI = -2.0f;
    public static final float DPI_INSET_LOW = -1.0f;
    public static final float DPI_INSET_DEFAULT = -3.0f;
    /**
     * Four segments for drawLines, four floats each: the top and bottom edges, extended by half a
     * stroke at both ends, then the left and right edges.
     */
    private float[] borderLines;
    private Paint borderPaint;
    /**
     * Either 1 or -1, set by the flip methods and applied as a scale about the centre in both draw
     * paths.
     */
    public int flipX;
    public int flipY;
    public Bitmap bitmap;
    private RectF frameBounds;
    private RectF imageBounds;
    public CollageItem owner;
    /**
     * Screen offset of the nine-patch in frame mode, set by setBitmap only when it is asked to
     * centre the content.
     */
    public float centerOffsetX;
    public float centerOffsetY;
    /**
     * Besides toggling the stroke, this picks borderInset or densityInset for the nine-patch
     * bounds.
     */
    private boolean showBorder;
    public float borderInset;
    public float densityInset;
    private NinePatchDrawable ninePatch;
    public float frameStrokeScale;
    public float ninePatchScale;
    public float frameWidth;
    public float frameHeight;
    /**
     * In frame mode the nine-patch is sized from frameWidth and frameHeight and drawn with its own
     * matrix, and scaleX is not applied to the image.
     */
    public boolean useFrame;
    public StickerPosition placement;

    public BorderedImageSticker(Context context) {
        super(context);
        flipX = 1;
        flipY = 1;
        ninePatch = null;
        frameStrokeScale = 1.0f;
        ninePatchScale = 1.0f;
        // computeFrameScale also sets strokeScale as a side effect. It must run before updateDensity,
        // which reads strokeScale to size the stroke.
        float scale = computeFrameScale(context.getResources().getDisplayMetrics().density);
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        updateDensity(densityDpi, false);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(scale * BORDER_WIDTH);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setDither(true);
        showBorder = true;
    }

    private RectF layoutImage(Bitmap bitmap) {
        float bitmapWidth = this.bitmap.getWidth();
        float bitmapHeight = this.bitmap.getHeight();
        RectF bitmapRect = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
        // Half a stroke, added at each end of the horizontal lines so the corners are filled.
        // Example: strokeScale 2 gives 4 * 2 / 2 = 4 px per side.
        float adjustedBorderWidth = (BORDER_WIDTH * strokeScale) / 2.0f;
        borderLines = new float[]{bitmapRect.left - adjustedBorderWidth, bitmapRect.top, bitmapRect.right + adjustedBorderWidth, bitmapRect.top, bitmapRect.left - adjustedBorderWidth, bitmapRect.bottom, bitmapRect.right + adjustedBorderWidth, bitmapRect.bottom, bitmapRect.left, bitmapRect.top, bitmapRect.left, bitmapRect.bottom, bitmapRect.right, bitmapRect.top, bitmapRect.right, bitmapRect.bottom};
        // The width includes both extensions, so a 100 px bitmap with strokeScale 2 gives 108. The
        // height is the plain bitmap height.
        float contentWidth = borderLines[2] - borderLines[0];
        float contentHeight = borderLines[11] - borderLines[9];
        // Nine points, x then y: top-left, top-middle, top-right, right-middle, bottom-right,
        // bottom-middle, bottom-left, left-middle, centre. onScale and isOutOfView read the centre
        // at 16 and 17 and the corners by these positions.
        bounds = new float[]{0.0f, 0.0f, contentWidth / 2.0f, 0.0f, contentWidth, 0.0f, contentWidth, contentHeight / 2.0f, contentWidth, contentHeight, contentWidth / 2.0f, contentHeight, 0.0f, contentHeight, 0.0f, contentHeight / 2.0f, contentWidth / 2.0f, contentHeight / 2.0f};
        // Cloned so mappedPoints already has 18 slots before draw maps into it.
        mappedPoints = bounds.clone();
        if (useFrame) {
            RectF frameRect = new RectF(0.0f, 0.0f, frameWidth, frameHeight);
            if (showBorder) {
                frameRect.inset(borderInset, borderInset);
            } else {
                frameRect.inset(densityInset, densityInset);
            }
            if (ninePatch != null) {
                ninePatch.setBounds(toRect(frameRect));
            }
            float frameBorderWidth = (BORDER_WIDTH * frameStrokeScale) / 2.0f;
            // Only the width grows by a full stroke, matching the content rectangle; frameWidth
            // 200 with frameStrokeScale 1 gives 204 by 200.
            float frameWidth = this.frameWidth + (frameBorderWidth * 2.0f);
            float frameHeight = this.frameHeight;
            frameBounds = new RectF(0.0f, 0.0f, frameWidth, frameHeight);
        } else {
            // Without a frame, frameWidth and frameHeight follow the bitmap size and frameBounds
            // is left as it was.
            this.frameWidth = bitmapWidth;
            this.frameHeight = bitmapHeight;
            if (showBorder) {
                bitmapRect.inset(borderInset, borderInset);
            } else {
                bitmapRect.inset(densityInset, densityInset);
            }
            if (ninePatch != null) {
                ninePatch.setBounds(toRect(bitmapRect));
            }
        }
        return new RectF(0.0f, 0.0f, contentWidth, contentHeight);
    }

    /**
     * Needs frameBounds, which layoutImage sets only in frame mode; draw calls this only when
     * useFrame is true. The nine-patch is scaled by ninePatchScale rather than scaleX.
     */
    private void drawNinePatch(Canvas canvas) {
        if (ninePatch != null) {
            canvas.save();
            Matrix matrix = new Matrix();
            // Each post call applies after the previous one: scale, flip and rotate about the
            // frame centre, and only then move to the translation plus the centre offset.
            matrix.postScale(ninePatchScale, ninePatchScale, frameBounds.width() / 2.0f, frameBounds.height() / 2.0f);
            matrix.postScale(flipX, 1.0f, frameBounds.width() / 2.0f, frameBounds.height() / 2.0f);
            matrix.postScale(1.0f, flipY, frameBounds.width() / 2.0f, frameBounds.height() / 2.0f);
            matrix.postRotate(rotation, frameBounds.width() / 2.0f, frameBounds.height() / 2.0f);
            matrix.postTranslate(translateX + centerOffsetX, translateY + centerOffsetY);
            canvas.concat(matrix);
            ninePatch.draw(canvas);
            canvas.restore();
        }
    }

    private Rect toRect(RectF rectF) {
        // Each edge is rounded separately, so -2.5 becomes -2 and 100.5 becomes 101.
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    public void addRotation(int angle) {
        rotation += angle;
    }

    /**
     * Truncates the translation to whole pixels in layerIndex and zOrder; onTouchUp copies them
     * back.
     */
    public void savePosition() {
        layerIndex = (int) translateX;
        zOrder = (int) translateY;
    }

    /**
     * Only sets the flag; insets and nine-patch bounds follow it at the next layoutImage.
     */
    public void setShowBorder(boolean show) {
        showBorder = show;
    }

    /**
     * Re-applies the inset choice to the nine-patch using the bitmap rectangle, leaving the border
     * segments and point grid alone; with no usable bitmap even showBorder stays unchanged.
     */
    public void setShowBorderAndUpdate(boolean show) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        showBorder = show;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        RectF bitmapRect = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
        if (showBorder) {
            bitmapRect.inset(borderInset, borderInset);
        } else {
            bitmapRect.inset(densityInset, densityInset);
        }
        if (ninePatch != null) {
            ninePatch.setBounds(toRect(bitmapRect));
        }
    }

    /**
     * placement must be non-null. With centerContent, frameBounds must already exist, and
     * layoutImage only sets it when useFrame is true.
     */
    public void setBitmap(Bitmap bitmap, boolean centerContent) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        onTouchDown();
        // Assigned before layoutImage, which measures this.bitmap.
        this.bitmap = bitmap;
        imageBounds = layoutImage(bitmap);
        if (centerContent) {
            // canvasWidth and canvasHeight serve as the view width and height here, as in isOutOfView.
            // Example: ratio 0.5, canvasWidth 1080, frame width 200 gives 540 - 100 = 440.
            centerOffsetX = (placement.centerXRatio * canvasWidth) - (frameBounds.width() / 2.0f);
            centerOffsetY = (placement.centerYRatio * canvasHeight) - (frameBounds.height() / 2.0f);
        }
        // Always computed, unlike centerOffsetX; an image 108 wide at ratio 0.5 of a 1080 view
        // gives 540 - 54 = 486.
        contentOffsetX = (placement.centerXRatio * canvasWidth) - (imageBounds.width() / 2.0f);
        contentOffsetY = (placement.centerYRatio * canvasHeight) - (imageBounds.height() / 2.0f);
    }

    public void setNinePatch(NinePatchDrawable drawable) {
        ninePatch = drawable;
    }

    /**
     * Changes only the paint; the segment extensions and insets keep using strokeScale.
     */
    public void setStrokeWidth(float scale) {
        borderPaint.setStrokeWidth(scale * BORDER_WIDTH);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing to draw until setBitmap has laid out an image.
        if (imageBounds == null) {
            return;
        }
        canvas.save();
        // Rebuilt from the fields on every frame, so no transform accumulates between draws.
        baseMatrix.reset();
        if (!useFrame) {
            // scaleX scales both axes; in frame mode the image keeps its own size.
            baseMatrix.postScale(scaleX, scaleX, imageBounds.width() / 2.0f, imageBounds.height() / 2.0f);
        }
        baseMatrix.postScale(flipX, 1.0f, imageBounds.width() / 2.0f, imageBounds.height() / 2.0f);
        baseMatrix.postScale(1.0f, flipY, imageBounds.width() / 2.0f, imageBounds.height() / 2.0f);
        baseMatrix.postRotate(rotation, imageBounds.width() / 2.0f, imageBounds.height() / 2.0f);
        baseMatrix.postTranslate(translateX + contentOffsetX, translateY + contentOffsetY);
        // mappedPoints now holds the nine reference points in screen coordinates.
        baseMatrix.mapPoints(mappedPoints, bounds);
        if (isOutOfView(mappedPoints)) {
            // positionSaved works as a latch, so the position is saved only once when the item first
            // leaves the view, not on every frame.
            if (!positionSaved) {
                outOfBounds = true;
                savePosition();
                positionSaved = true;
            }
        } else {
            // Back in view, the latch is cleared so a later exit saves again.
            positionSaved = false;
            outOfBounds = false;
        }
        if (useFrame) {
            drawNinePatch(canvas);
            // Replaces the canvas matrix with identity, so in frame mode baseMatrix alone places
            // the image, not on top of any transform the canvas carried into draw.
            canvas.setMatrix(new Matrix());
            canvas.concat(baseMatrix);
        } else {
            canvas.concat(baseMatrix);
            if (ninePatch != null) {
                // Drawn before the bitmap and under the same matrix, so it sits behind the image.
                ninePatch.draw(canvas);
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
        if (showBorder) {
            // Drawn last, so the stroke covers the bitmap edges.
            canvas.drawLines(borderLines, borderPaint);
        }
        canvas.restore();
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
        // Moves the sticker to the position held in layerIndex and zOrder, normally stored by
        // savePosition, and clears both out-of-view flags.
        outOfBounds = false;
        positionSaved = false;
        translateX = layerIndex;
        translateY = zOrder;
    }

    @Override
    public void rotate(float angle) {
        rotation += angle;
    }

    @Override
    public boolean onScale(float scaleDelta) {
        Matrix scaledMatrix = new Matrix(baseMatrix);
        // The candidate scale is tried on a copy, pivoting on the mapped centre, so a refused step
        // leaves baseMatrix untouched.
        scaledMatrix.postScale(scaleDelta, scaleDelta, mappedPoints[16], mappedPoints[17]);
        float[] scaledPoints = bounds.clone();
        scaledMatrix.mapPoints(scaledPoints, bounds);
        // Height runs from top-left to bottom-left and width from top-left to top-right. Example:
        // a sticker whose larger side is 600 px in a 1080 view allows delta 1.5 (900) but refuses
        // 2 (1200).
        float height = distance(scaledPoints[0], scaledPoints[1], scaledPoints[12], scaledPoints[13]);
        float width = distance(scaledPoints[0], scaledPoints[1], scaledPoints[4], scaledPoints[5]);
        float size = Math.max(height, width);
        int maxDimension = Math.max(canvasHeight, canvasWidth);
        // Growing beyond the larger view side is refused; shrinking is always allowed
        if (!(size <= maxDimension) && !(scaleDelta < 1.0f)) {
            return false;
        }
        // The factor compounds on scaleX, and baseScale keeps the same value.
        baseScale = (scaleX *= scaleDelta);
        return true;
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        translateY += deltaY;
        translateX += deltaX;
    }

    /**
     * Picks densityInset by dpi bucket; unknown densities get -3. borderInset then moves further
     * out by half the stroke. Example: 320 dpi with strokeScale 2 gives a stroke of 8, so -4 - 4 = -8.
     */
    public void updateDensity(int densityDpi, boolean useFrameScale) {
        // Stroke width in pixels; frameStrokeScale 1.5 gives 6.
        float strokeWidth = (useFrameScale ? frameStrokeScale : strokeScale) * BORDER_WIDTH;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityInset = DPI_INSET_LOW;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityInset = DPI_INSET_MDPI;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityInset = DPI_INSET_HDPI;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityInset = DPI_INSET_XHDPI;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityInset = DPI_INSET_XHDPI;
                break;
            default:
                densityInset = DPI_INSET_DEFAULT;
                break;
        }
        borderInset = (int) (densityInset - Math.floor(strokeWidth / 2.0f));
    }

    /**
     * Buckets the factor up to 1.5, 2 or 3. Values of 1 or less, and values above 3, leave strokeScale
     * at 1. Example: 1.75 gives 2.
     */
    public float computeFrameScale(float factor) {
        strokeScale = 1.0f;
        if (factor == 1.0f) {
            strokeScale = 1.0f;
        }
        if (factor > 1.0f && factor <= 1.5d) {
            strokeScale = 1.5f;
        }
        if (factor > 1.5d && factor <= 2.0f) {
            strokeScale = 2.0f;
        }
        if (factor > 2.0f && factor <= 3.0f) {
            strokeScale = 3.0f;
        }
        return strokeScale;
    }

    @Override
    public BorderedImageSticker copy(Context context) {
        BorderedImageSticker copy = new BorderedImageSticker(context);
        // A fresh matrix, so the copy and the source never share one.
        copy.baseMatrix = new Matrix();
        copy.photoPath = photoPath;
        copy.translateX = translateX;
        copy.translateY = translateY;
        copy.flipX = flipX;
        copy.flipY = flipY;
        copy.rotation = rotation;
        copy.layerIndex = getScaledWidth();
        copy.zOrder = getScaledHeight();
        copy.scaleX = scaleX;
        copy.sourceCenter = getMappedCenter();
        copy.boxWidth = boxWidth;
        copy.boxHeight = boxHeight;
        copy.owner = owner;
        copy.placement = placement;
        copy.baseScale = baseScale;
        copy.showBorder = showBorder;
        copy.borderInset = borderInset;
        copy.densityInset = densityInset;
        copy.frameWidth = frameWidth;
        copy.frameHeight = frameHeight;
        return copy;
    }

    public void flipVertical() {
        flipY = -flipY;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public NinePatchDrawable getNinePatch() {
        return ninePatch;
    }

    // True when the centre and all edge points, shrunk to 75% around the centre, lie outside the view
    public boolean isOutOfView(float[] points) {
        float centerX = points[16];
        float centerY = points[17];
        // A centre strictly inside the view ends the check; a coordinate exactly 0 or equal to the
        // size counts as outside.
        if (centerX > 0.0f && centerX < canvasWidth && centerY > 0.0f && centerY < canvasHeight) {
            return false;
        }
        float[] scaledPoints = new float[18];
        matrix.reset();
        // Pulls the eight edge points 25% toward the centre; a corner 400 px from it ends up 300
        // px away.
        matrix.postScale(0.75f, 0.75f, centerX, centerY);
        matrix.mapPoints(scaledPoints, points);
        if (scaledPoints[0] > 0.0f && scaledPoints[0] < canvasWidth && scaledPoints[1] > 0.0f && scaledPoints[1] < canvasHeight) {
            return false;
        }
        if (scaledPoints[2] > 0.0f && scaledPoints[2] < canvasWidth && scaledPoints[3] > 0.0f && scaledPoints[3] < canvasHeight) {
            return false;
        }
        if (scaledPoints[4] > 0.0f && scaledPoints[4] < canvasWidth && scaledPoints[5] > 0.0f && scaledPoints[5] < canvasHeight) {
            return false;
        }
        if (scaledPoints[6] > 0.0f && scaledPoints[6] < canvasWidth && scaledPoints[7] > 0.0f && scaledPoints[7] < canvasHeight) {
            return false;
        }
        if (scaledPoints[8] > 0.0f && scaledPoints[8] < canvasWidth && scaledPoints[9] > 0.0f && scaledPoints[9] < canvasHeight) {
            return false;
        }
        if (scaledPoints[10] > 0.0f && scaledPoints[10] < canvasWidth && scaledPoints[11] > 0.0f && scaledPoints[11] < canvasHeight) {
            return false;
        }
        if (scaledPoints[12] > 0.0f && scaledPoints[12] < canvasWidth && scaledPoints[13] > 0.0f && scaledPoints[13] < canvasHeight) {
            return false;
        }
        // The eighth point, left-middle, decides the result when none before it was inside.
        return !(scaledPoints[14] > 0.0f) || !(scaledPoints[14] < canvasWidth) || !(scaledPoints[15] > 0.0f) || !(scaledPoints[15] < canvasHeight);
    }

    public void flipHorizontal() {
        flipX = -flipX;
    }
}
