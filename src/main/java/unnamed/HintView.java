/*
 * Custom view that paints one collage cell. The photo is scaled to fill or fit the cell, mirrored,
 * rotated and offset according to its CollageItem, clipped to the cell's path, and framed when
 * selected or highlighted. Gestures change the item and invalidate, and onDraw derives the whole
 * transform from the item on every frame, so the item is the only record of the photo's placement.
 * item must be set before any draw or gesture call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * One cell of the grid collage (view id = index + 1 inside the collage root). It draws its photo
 * clipped to the cell's shape, with the photo's transform kept in its CollageItem (the same one
 * PhotoCollageRenderer draws at save time).
 */
public class HintView extends View {
    public CollageItem item;
    public Bitmap bitmap;
    /** The cell; its path (pixels, relative to this view) clips the photo. */
    public Stroke stroke;
    /** Selected cell. */
    public boolean active;
    /** The cell edges are shown while borders are being dragged. */
    public boolean highlighted;
    /** The whole photo is shown inside the cell; secondaryBorderEnabled follows it for one photo. */
    public boolean borderEnabled;
    public boolean secondaryBorderEnabled;
    /** Cell size in pixels, from the last place(). */
    public float baseX, baseY;
    /** Size of the whole collage in pixels, set by CollageBitmapLoader.applyLayout. */
    public float scaleX, scaleY;
    /** The arguments of the last place(), for applyLayout. */
    public float layoutWidth, layoutHeight;
    public Bitmap layoutSource;

    /**
     * Reused across frames so that onDraw allocates nothing.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HintView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame is 3dp wide, converted with the density, for example 9 pixels at density 3.
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /** Places bitmap in a cell of width x height pixels. */
    public void place(float width, float height, Bitmap bitmap) {
        baseX = width;
        baseY = height;
        layoutWidth = width;
        layoutHeight = height;
        layoutSource = bitmap;
        invalidate();
    }

    /** Places again with the fit mode of borderEnabled. */
    public void applyLayout(float width, float height, Bitmap bitmap) {
        // The fit mode lives on the item, which onDraw reads.
        item.fitInside = borderEnabled;
        place(width, height, bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void translateBy(float dx, float dy) {
        // Offsets are first rescaled to the current cell size, because the delta added next is in
        // current pixels.
        keepReference();
        item.offsetX += dx;
        item.offsetY += dy;
        invalidate();
    }

    public void scaleBy(float factor) {
        keepReference();
        // Scale multiplies, so two pinches of 1.5 give 2.25.
        item.scale *= factor;
        invalidate();
    }

    public void flipHorizontal() {
        // The mirror values act as scale factors in onDraw, so negating one flips the photo about
        // the bitmap centre, and flipping twice restores it.
        item.mirrorX = -item.mirrorX;
        invalidate();
    }

    public void flipVertical() {
        item.mirrorY = -item.mirrorY;
        invalidate();
    }

    public void rotateBy(float degrees) {
        // The cast truncates any fraction and % keeps the sign: 350 plus 20 gives 10, while -30
        // stays -30.
        item.rotation = (int) (item.rotation + degrees) % 360;
        invalidate();
    }

    /** The cell's size: the laid-out view, else the size given to place(). */
    private float cellWidth() {
        // getWidth is 0 before layout, so the size given to place() is used instead.
        return getWidth() > 0 ? getWidth() : baseX;
    }

    private float cellHeight() {
        return getHeight() > 0 ? getHeight() : baseY;
    }

    /** Offsets are kept in pixels of the cell they were made in (refWidth x refHeight). */
    private void keepReference() {
        float w = cellWidth(), h = cellHeight();
        // Skipped while the cell has no size. An offset of 40 made in a 200-pixel cell becomes 60
        // once the cell is 300 pixels wide.
        if (w > 0 && h > 0) {
            item.offsetX = item.offsetX * w / item.refWidth;
            item.offsetY = item.offsetY * h / item.refHeight;
            item.refWidth = w;
            item.refHeight = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellWidth();
        float h = cellHeight();
        canvas.save();
        // The clip is set before the photo is drawn, so nothing shows outside the cell's shape;
        // restore removes the clip afterwards.
        if (stroke != null && stroke.path != null) {
            canvas.clipPath(stroke.path);
        }
        if (bitmap != null && !bitmap.isRecycled() && w > 0 && h > 0) {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight();
            // wider is true when the cell's aspect ratio exceeds the bitmap's.
            boolean wider = w / h > bw / bh;
            float base;
            // Fit scales by the limiting side so the whole photo shows, and fill scales by the
            // other side so the cell is covered. For a 400x200 cell and an 800x800 photo, fill
            // uses 400/800 = 0.5 and fit uses 200/800 = 0.25.
            if (item.fitInside) {
                base = wider ? h / bh : w / bw;
            } else {
                base = wider ? w / bw : h / bh;
            }
            float s = item.scale * base;
            matrix.reset();
            // Order matters: mirroring and rotation happen about the bitmap centre in bitmap
            // pixels, then the uniform scale, then the translation.
            matrix.postScale(item.mirrorX, item.mirrorY, bw / 2, bh / 2);
            matrix.postRotate(item.rotation, bw / 2, bh / 2);
            matrix.postScale(s, s);
            // Subtracting half the scaled bitmap moves its centre to the origin, and adding half
            // the cell puts it at the cell centre plus the offset rescaled from refWidth x
            // refHeight.
            matrix.postTranslate(item.offsetX * w / item.refWidth - bw / 2 * s + w / 2,
                    item.offsetY * h / item.refHeight - bh / 2 * s + h / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        if (active || highlighted) {
            // Selection wins over highlighting: orange when active, white otherwise.
            framePaint.setColor(active ? Color.rgb(255, 184, 77) : Color.WHITE);
            if (stroke != null && stroke.path != null) {
                canvas.drawPath(stroke.path, framePaint);
            } else {
                // Without a cell path, the frame follows the view bounds.
                canvas.drawRect(0, 0, w, h, framePaint);
            }
        }
        canvas.restore();
    }
}
