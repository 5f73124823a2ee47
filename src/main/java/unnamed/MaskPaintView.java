/*
 * Shows a blurred copy of an image and lets the user paint a mask by touch that reveals the sharp
 * image underneath, with an eraser mode that brings the blur back. loadImage must run first: it
 * decodes the source and builds the blurred copy and an alpha-only mask bitmap with its canvas,
 * which onDraw and createMaskBitmap both use. Touches extend activePath, which points at either
 * the current stroke path or the current eraser path, and finished pairs are kept in strokePaths
 * and strokeWidths. Each onDraw rebuilds the mask from all paths, cuts the blurred image where the
 * mask is opaque and fills those holes with the source.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.lanlavo.base.AppHelper;

import java.util.ArrayList;

public class MaskPaintView extends View {
    /**
     * Starting width in dp for both the stroke and eraser paths, read when a view is constructed.
     */
    public static int strokeWidth = 20;
    /**
     * Read by each loadImage call; setBlurLevel does not change it.
     */
    public static int blurLevel = 4;

    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private Bitmap maskBitmap;

    private Canvas maskCanvas;

    private Paint bitmapPaint;
    private Paint strokePaint;
    private Paint blendPaint;
    private Paint eraserPaint;
    private Paint clearPaint;

    private Path currentStroke;
    private Path currentEraser;
    private Path activePath;
    private float lastX;
    private float lastY;
    /**
     * Kept in pairs: each even index holds a stroke path and the next odd index its eraser path,
     * with strokeWidths in the same order.
     */
    private ArrayList<Path> strokePaths = new ArrayList<>();
    private ArrayList<Integer> strokeWidths = new ArrayList<>();
    private int currentEraserWidth = strokeWidth;
    private int currentStrokeWidth = strokeWidth;

    public MaskPaintView(Context context) {
        super(context);

        // Blur
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        // Eraser
        eraserPaint = new Paint();

        // Eraser
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // With the CLEAR mode above, each eraser stroke wipes mask pixels to transparent,
        // restoring the blur under it.
        eraserPaint.setStyle(android.graphics.Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        eraserPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        eraserPaint.setMaskFilter(new BlurMaskFilter(30.0f, BlurMaskFilter.Blur.NORMAL));
        eraserPaint.setPathEffect(new CornerPathEffect(10));
        eraserPaint.setColor(Color.TRANSPARENT);

        // Blend two image to one input image
        blendPaint = new Paint();
        // DST_OVER draws the source beneath what is already there, so it shows only where the
        // blurred layer was cut away.
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        blendPaint.setAntiAlias(true);

        // Init default path
        currentStroke = new Path();
        currentEraser = new Path();
        activePath = currentStroke;

        // A software layer is used so the BlurMaskFilter on the stroke and eraser paints is
        // applied; hardware-accelerated canvases ignore mask filters.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        strokePaint = new Paint();

        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        strokePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        strokePaint.setMaskFilter(new BlurMaskFilter(30.0f, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setPathEffect(new CornerPathEffect(10));
        strokePaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        // DST_OUT removes destination pixels in proportion to the mask's alpha, punching holes in
        // the blurred layer where strokes were painted.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setAntiAlias(true);
    }

    // Blur bitmap
    private static Bitmap blurBitmap(Bitmap bitmap, int blurLevel) {
        final Bitmap blurred = BitmapUtils.createFilteredThumbnail(bitmap, blurLevel);

        // Scaled back to the original size; the intermediate is recycled only when it is a
        // separate bitmap, since createScaledBitmap can return its input unchanged.
        Bitmap result = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        if (blurred != result) {
            blurred.recycle();
        }
        return result;
    }

    private void drawStroke(Path path, Paint paint, int width) {
        // Width is in dp and is converted to pixels on every draw.
        paint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), width));
        maskCanvas.drawPath(path, paint);
    }

    private void commitStroke() {
        // Appends the current stroke and eraser as one pair, even if one is empty, so the even/odd
        // layout holds; activePath still points at an old path until the caller reassigns it.
        strokePaths.add(currentStroke);
        strokePaths.add(currentEraser);
        strokeWidths.add(currentStrokeWidth);
        strokeWidths.add(currentEraserWidth);

        currentStroke = new Path();
        currentEraser = new Path();
    }

    // Load bitmap
    public Bitmap createMaskBitmap(String filePath, int outputSize) {
        Bitmap source = BitmapDecoder.decodeBitmap(filePath, outputSize, outputSize, Bitmap.Config.ARGB_8888);
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(target);

        // Handling resize for full image while display blur whole screen
        int blurWidth = blurredBitmap.getWidth();
        int blurHeight = blurredBitmap.getHeight();
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix matrix = new Matrix();

        // Remember current matrix
        if (blurWidth != sourceWidth || blurHeight != sourceHeight)
            matrix.setScale(sourceWidth / (float) blurWidth, sourceHeight / (float) blurHeight);

        // Draw current blurry
        resultCanvas.drawBitmap(blurredBitmap, matrix, bitmapPaint);

        // Calc mask alpha
        resultCanvas.drawBitmap(maskBitmap, matrix, clearPaint);

        // Draw mask alpha
        resultCanvas.drawBitmap(source, 0, 0, blendPaint);
        return target;
    }

    public BitmapDecoder.ImageSize loadImage(String path) {
        // Calculate available height from the screen size
        int height = ScreenUtils.getScreenSize(getContext()).y - ScreenUtils.getStatusBarHeight(getResources()) - ScreenUtils.dpToPx(getContext(), 160.0F);

        // The width is capped at the screen width, and the height at the screen height minus the
        // status bar and 160 dp.
        sourceBitmap = BitmapDecoder.decodeBitmap(path, AppHelper.getScreenWidth(), height, Bitmap.Config.ARGB_8888);

        // On a failed decode, returns null without building the blurred copy or the mask.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }

        blurredBitmap = blurBitmap(sourceBitmap, blurLevel);

        // Create new bitmap with alpha.
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        maskBitmap.eraseColor(Color.TRANSPARENT);

        maskCanvas = new Canvas(maskBitmap);

        return new BitmapDecoder.ImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
    }

    public void setStrokeWidth(boolean isStroke, int width) {
        // If the path for this mode already has points, they are committed with the old width so
        // the change applies only to new drawing, and activePath moves to the fresh path of that
        // mode.
        if (!(isStroke ? currentStroke : currentEraser).isEmpty()) {
            commitStroke();
            activePath = isStroke ? currentStroke : currentEraser;
        }

        if (isStroke) {
            currentStrokeWidth = width;
        } else {
            currentEraserWidth = width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw current blurry
        canvas.drawBitmap(blurredBitmap, 0, 0, bitmapPaint);

        // Clear before draw again
        maskBitmap.eraseColor(Color.TRANSPARENT);

        // Draw stored stroke paths
        for (int i = 0; i < strokePaths.size(); i += 2) {
            // The mask is cleared and rebuilt each frame by replaying every stored pair, stroke
            // then eraser, so a later eraser removes earlier strokes; the cost grows with the
            // number of pairs.
            drawStroke(strokePaths.get(i), strokePaint, strokeWidths.get(i));
            drawStroke(strokePaths.get(i + 1), eraserPaint, strokeWidths.get(i + 1));
        }

        // Draw current stroke
        if (!currentStroke.isEmpty()) {
            drawStroke(currentStroke, strokePaint, currentStrokeWidth);
        }

        if (!currentEraser.isEmpty()) {
            drawStroke(currentEraser, eraserPaint, currentEraserWidth);
        }

        // Calc mask alpha
        canvas.drawBitmap(maskBitmap, 0, 0, clearPaint);

        // Draw mask alpha
        canvas.drawBitmap(sourceBitmap, 0, 0, blendPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Record state
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false while erasing with nothing painted gives up the gesture, so no
                // later events of it reach this view.
                if (activePath == currentEraser && currentStroke.isEmpty() && strokePaths.isEmpty()) {
                    return false;
                }
                activePath.moveTo(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;

            // MOVE falls through to UP, so both add a line to the latest point.
            case MotionEvent.ACTION_MOVE:

            case MotionEvent.ACTION_UP:
                float newX = event.getX();
                float newY = event.getY();

                // Check if the user is touching the same place as the last (move) event
                if (newX == lastX && newY == lastY) {
                    // just ignore this touch;
                    break;
                }

                // Else add the point to the path
                activePath.lineTo(event.getX(), event.getY());

                lastX = newX;
                lastY = newY;
                break;

        }
        // Redraw.
        invalidate();
        return true;
    }

    public void setBlurLevel(int blurLevel) {
        // Rebuilds from the sharp source at the given level; the static blurLevel is untouched, so
        // the next loadImage goes back to it.
        blurredBitmap = blurBitmap(sourceBitmap, blurLevel);
        invalidate();
    }

    public void setClearMode(boolean isClear) {
        // Commit stroke when swap between them
        if (!currentStroke.isEmpty() && !currentEraser.isEmpty()) {
            // Commits only when both paths have points; otherwise drawing continues in the
            // existing pair.
            commitStroke();
        }
        // true makes touches extend the stroke path, false the eraser path.
        activePath = isClear ? currentStroke : currentEraser;
    }
}
