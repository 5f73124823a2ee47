/*
 * Draws and edits a crop rectangle or circle over a view. The shape lives in cropBounds, in the
 * space that matrix maps into the view; computeViewRect makes the rounded view copy cropRect,
 * which draw paints and getHitHandle tests against. getHitHandle turns a touch into an edge
 * bitmask or a move code, and dragHandle turns a view-pixel drag into resizeBy or moveBy in
 * cropBounds space, each of which clamps to bounds, rebuilds cropRect and invalidates the view.
 * init must run first, since it sets matrix, cropBounds, bounds and the handle drawable that
 * drawing, hit testing and dragging read.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import collage.maker.photoeditor.R;

public class CropOverlay {
    /**
     * Border colour for both enabled shapes; the disabled outline is black instead.
     */
    private static final int HIGHLIGHT_COLOR = 0xFF2196F3;

    /**
     * Set only by init; draw dereferences it whenever handles are shown, so draw must not reach
     * that point before init.
     */
    private Drawable handleDrawable;
    /**
     * draw shows handles in None and Grow but not in Move; setMode is the only way this class
     * changes it after init.
     */
    public enum DragMode{
        None,
        Move,
        Grow
    }
    /**
     * When true, draw returns before touching the canvas.
     */
    boolean hidden;
    private DragMode mode = DragMode.None;
    /**
     * Width divided by height of cropBounds at init; resizeBy derives one delta from the other
     * with it, so a ratio of 2.0 turns dx 10 into dy 5.
     */
    private float aspectRatio;
    private boolean fixedAspect = false;
    private boolean circle = false;
    /**
     * Private copy of the matrix given to init, mapping cropBounds space to view pixels; after
     * changing it, call updateRect so cropRect follows.
     */
    public Matrix matrix;
    /**
     * Limit rectangle in cropBounds space that resizeBy and moveBy keep cropBounds inside.
     */
    private RectF bounds;
    /**
     * The very RectF passed to init, not a copy, so resizeBy and moveBy change the caller's object
     * in place.
     */
    public RectF cropBounds;
    /**
     * View-space rounding of cropBounds; it goes stale until computeViewRect runs again after any
     * change.
     */
    public Rect cropRect;
    public boolean enabled;
    View view;
    public CropOverlay(View view){
        this.view = view;
    }

    /**
     * Maps a copy so cropBounds stays untouched, then rounds each edge on its own with Math.round:
     * a mapped left of 10.4 becomes 10 and a right of 20.5 becomes 21.
     */
    private Rect computeViewRect() {
        RectF rect = new RectF(cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom);
        matrix.mapRect(rect);
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right),
                Math.round(rect.bottom));
    }

    private void loadHandleDrawable() {
        this.handleDrawable = view.getResources().getDrawable(R.drawable.qc);
    }

    /**
     * init sets both fills to semi-transparent black.
     */
    private final Paint insideFill = new Paint();
    private final Paint outsideFill = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * Disabled, it outlines cropRect in black only; enabled, it dims the view outside the crop
     * shape, outlines the shape and adds handles unless the mode is Move.
     */
    public void draw(Canvas canvas) {
        if (this.hidden) {
            return;
        }

        canvas.save();
        Path path = new Path();
        if (!this.isEnabled()) {
            this.borderPaint.setColor(Color.BLACK);
            canvas.drawRect(this.cropRect, this.borderPaint);
        } else {
            Rect viewRect = new Rect();
            this.view.getDrawingRect(viewRect);

            if (this.circle){
                float width = this.cropRect.width();
                float height = this.cropRect.height();
                // The radius comes from the width alone while the centre uses both sizes, so a
                // non-square cropRect gives a circle sized to its width.
                float radius = width / 2;

                float centerX = this.cropRect.left + radius;
                float centerY = this.cropRect.top + height / 2;

                path.addCircle(centerX, centerY, radius, Path.Direction.CW);

                this.borderPaint.setColor(HIGHLIGHT_COLOR);
            }else{
                RectF rectCropRect = new RectF(this.cropRect);
                path.addRect(rectCropRect, Path.Direction.CW);

                this.borderPaint.setColor(HIGHLIGHT_COLOR);
            }

            // Dim everything outside the crop shape, then outline it
            this.borderPaint.setAntiAlias(true);
            // DIFFERENCE cuts the crop shape out of the clip, so the full-view fill below darkens
            // only pixels outside it.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            // Inside this branch isEnabled() is true, so insideFill is the paint used.
            canvas.drawRect(viewRect, this.isEnabled() ? this.insideFill:this.outsideFill);
            // Dropping the clip here lets the border draw in full; with the clip kept, the half of
            // the stroke lying inside the shape would be cut off.
            canvas.restore();

            canvas.drawPath(path, this.borderPaint);

            if(this.mode == DragMode.None || this.mode == DragMode.Grow) {
                if(this.circle) {
                    // Single handle on the circle at the upper-right 45 degree point
                    int intrinsicWidth = this.handleDrawable.getIntrinsicWidth();
                    int intrinsicHeight = this.handleDrawable.getIntrinsicHeight();
                    // cos(pi/4) is about 0.7071; with width 200 the radius is 100 and the offset
                    // 71, so the handle centres 71 right of and 71 above the circle centre.
                    double sn = Math.cos(Math.PI / 4);

                    double radius = this.cropRect.width()/2.0;
                    int offset = (int)Math.round(sn*radius);

                    int handleLeft = this.cropRect.left + this.cropRect.width()/2 + offset - intrinsicWidth/2;
                    int handleTop = this.cropRect.top + this.cropRect.height()/2 - offset - intrinsicHeight/2;
                    this.handleDrawable.setBounds(handleLeft,
                            handleTop,
                            handleLeft + this.handleDrawable.getIntrinsicWidth(),
                            handleTop + this.handleDrawable.getIntrinsicHeight());

                    this.handleDrawable.draw(canvas);
                } else {
                    // Handles at the four edge midpoints and the four corners
                    int left = this.cropRect.left;
                    int right = this.cropRect.right;
                    int top = this.cropRect.top;
                    int bottom = this.cropRect.bottom;

                    // Half sizes rounded down by integer division; each setBounds below centres
                    // the drawable on one point, so an intrinsic width of 41 draws 40 wide.
                    int intrinsicWidth = this.handleDrawable.getIntrinsicWidth()/2;
                    int intrinsicHeight = this.handleDrawable.getIntrinsicHeight()/2;

                    int midX = this.cropRect.left + (this.cropRect.right - this.cropRect.left)/2;
                    int midY = this.cropRect.top + (this.cropRect.bottom - this.cropRect.top)/2;

                    this.handleDrawable.setBounds(left - intrinsicWidth, midY - intrinsicHeight, left + intrinsicWidth, midY + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(right - intrinsicWidth, midY - intrinsicHeight, right + intrinsicWidth, midY + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(midX - intrinsicWidth, top - intrinsicHeight, midX + intrinsicWidth, top + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(midX - intrinsicWidth, bottom - intrinsicHeight, midX + intrinsicWidth, bottom + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(left - intrinsicWidth, top - intrinsicHeight, left + intrinsicWidth, top + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(right - intrinsicWidth, top - intrinsicHeight, right + intrinsicWidth, top + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(left - intrinsicWidth, bottom - intrinsicHeight, left + intrinsicWidth, bottom + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                    this.handleDrawable.setBounds(right - intrinsicWidth, bottom - intrinsicHeight, right + intrinsicWidth, bottom + intrinsicHeight);
                    this.handleDrawable.draw(canvas);
                }
            }

        }
    }

    /**
     * Casts truncate toward zero rather than round, so 10.9 becomes 10, and no matrix is applied,
     * so the result stays in cropBounds space.
     */
    public Rect getIntCropBounds() {
        return new Rect((int)this.cropBounds.left, (int)this.cropBounds.top, (int)this.cropBounds.right, (int)this.cropBounds.bottom);
    }

    // Returns 1 when outside, 32 when inside (move), otherwise edge flags: 2 left, 4 right, 8 top, 16 bottom
    public int getHitHandle(float x, float y) {
        // Hit slack in view pixels around each edge.
        float tolerance = 30.0F;

        // Starts as the move code so the circle branch keeps 32 for points well inside the circle.
        int handle = 32;

        Rect rectCropRect = computeViewRect();

        // A point within 30 pixels of the circle gets one edge flag by its dominant axis: with
        // radius 100, a point 120 right of centre gives 4, one 140 away gives 1 and one 50 away
        // stays 32. These circle codes lack bit 1, unlike the rectangle ones.
        if(this.circle){
            float xCenter = x - rectCropRect.centerX();
            float yCenter = y - rectCropRect.centerY();

            int distance = (int)Math.sqrt((yCenter * yCenter + xCenter * xCenter));
            // Taken from the stored cropRect, so it matches rectCropRect only while cropRect is
            // current.
            int radius = this.cropRect.width()/2;

            if (Math.abs(distance - radius) <= tolerance){
                float absY = Math.abs(yCenter);
                float absX = Math.abs(xCenter);
                if (absY > absX){
                    handle = yCenter < 0 ? 8:16;
                }else{
                    handle = xCenter < 0 ? 2:4;
                }
            } else if (distance >= radius){
                handle = 1;
            }
        } else {
            // The bands reach 30 pixels past the rectangle so corner handles, which are centred on
            // the corners and sit half outside, still register.
            boolean isInsideYRect = y >= ((float)rectCropRect.top - tolerance) && y < ((float)rectCropRect.bottom + tolerance);
            boolean isInsideXRect = x >= ((float)rectCropRect.left - tolerance) && x < ((float)rectCropRect.right + tolerance);

            // Edge flags are ORed onto 1, so a touch near the left edge returns 3 and one near the
            // top-left corner 11; only a plain 1 is rechecked for being inside.
            handle = 1;

            if (Math.abs((float)rectCropRect.left - x) < tolerance && isInsideYRect) {
                handle |= 2;
            }

            if (Math.abs((float)rectCropRect.right - x) < tolerance && isInsideYRect) {
                handle |= 4;
            }

            if (Math.abs((float)rectCropRect.top - y) < tolerance && isInsideXRect) {
                handle |= 8;
            }

            if (Math.abs((float)rectCropRect.bottom - y) < tolerance && isInsideXRect) {
                handle |= 16;
            }

            // The int casts truncate the touch point, and Rect.contains excludes the right and
            // bottom edges.
            if (handle == 1 && rectCropRect.contains((int)x, (int)y)) {
                handle = 32;
            }
        }

        return handle;
    }

    /**
     * edges is a getHitHandle code and dx, dy are in cropBounds space, positive meaning growth;
     * with a fixed aspect the rectangle grows evenly on all sides, otherwise only the flagged
     * edges move.
     */
    void resizeBy(int edges, float dx, float dy) {
        // A nonzero dx wins and dy is derived from it; dy drives dx only when dx is zero.
        if (this.fixedAspect) {
            if (dx != 0.0F) {
                dy = dx/this.aspectRatio;
            } else if (dy != 0.0F) {
                dx = dy*this.aspectRatio;
            }
        }

        RectF rect = new RectF(this.cropBounds);
        // The cap counts dx on both sides: with bounds width 300, width 280 and dx 20, 280 + 40
        // exceeds 300, so dx drops to 10 and dy is rederived to keep the ratio.
        if (dx > 0.0F && rect.width() + dx*2.0F > this.bounds.width()) {
            dx = (this.bounds.width() - rect.width())/2.0F;
            if (this.fixedAspect) {
                dy = dx/this.aspectRatio;
            }
        }

        if (dy > 0.0F && rect.height() + dy*2.0F > this.bounds.height()) {
            dy = (this.bounds.height() - rect.height())/2.0F;
            if (this.fixedAspect) {
                dx = dy*this.aspectRatio;
            }
        }

        // Minimum side of 25 units in cropBounds space.
        float minWidth = 25.0F;
        float minHeight = minWidth;
        if(this.fixedAspect) {
            rect.inset(-dx, -dy);
        } else {
            if ((edges & 2) != 0) {
                rect.left -= dx;
                // An edge move that would leave the rectangle under the minimum is undone whole
                // rather than partly applied.
                if (rect.width() < minWidth) {
                    rect.left += dx;
                }
            }

            if ((edges & 4) != 0) {
                rect.right += dx;
                if (rect.width() < minWidth) {
                    rect.right -= dx;
                }
            }

            if ((edges & 8) != 0) {
                rect.top -= dy;
                if (rect.height() < minHeight) {
                    rect.top += dy;
                }
            }

            if ((edges & 16) != 0) {
                rect.bottom += dy;
                if (rect.height() < minHeight) {
                    rect.bottom -= dy;
                }
            }
        }

        // Anything still too small is widened evenly about its centre; with a fixed aspect the
        // minimum height follows the ratio, 25 / 2 = 12.5 for a ratio of 2.
        if (rect.width() < minWidth) {
            rect.inset((-(minWidth - rect.width()))/2.0F, 0.0F);
        }

        if (this.fixedAspect) {
            minHeight = minWidth/this.aspectRatio;
        }

        if (rect.height() < minHeight) {
            rect.inset(0.0F, (-(minHeight - rect.height()))/2.0F);
        }

        // Keep the rectangle inside the bounds: shift when the aspect is fixed, otherwise clip the edge
        float shift;
        // Only one of left or right, and one of top or bottom, is corrected here, because of the
        // else-if pairs.
        if (rect.left < this.bounds.left) {
            shift = this.bounds.left - rect.left;
            if(!this.fixedAspect) {
                rect.left += shift;
            } else {
                // Offsetting keeps the size and so the ratio, where clipping one edge would change
                // it.
                rect.offset(shift, 0.0F);
            }
        } else if (rect.right > this.bounds.right) {
            shift = -(rect.right - this.bounds.right);
            if(!this.fixedAspect) {
                rect.right += shift;
            } else {
                rect.offset(shift, 0.0F);
            }
        }

        if (rect.top < this.bounds.top) {
            shift = this.bounds.top - rect.top;
            if (!this.fixedAspect) {
                rect.top += shift;
            } else {
                rect.offset(0.0F, shift);
            }
        } else if (rect.bottom > this.bounds.bottom) {
            shift = -(rect.bottom - this.bounds.bottom);
            if (!this.fixedAspect) {
                rect.bottom += shift;
            } else {
                rect.offset(0.0F, shift);
            }
        }

        // set copies into the shared cropBounds object; then the view copy is rebuilt and the
        // whole view is redrawn.
        this.cropBounds.set(rect);
        this.cropRect = this.computeViewRect();
        this.view.invalidate();
    }

    /**
     * dx and dy are view-pixel deltas and edges a getHitHandle code: 1 does nothing, 32 moves, any
     * other value resizes.
     */
    public void dragHandle(int edges, float dx, float dy) {
        Rect viewRect = this.computeViewRect();
        if(edges == 1) {
            return;
        }

        if(edges == 32) {
            // Scales by cropBounds size over view size: with cropBounds 1000 wide shown 250 wide,
            // a 5 pixel drag moves 20 units.
            this.moveBy(dx*(this.cropBounds.width()/(float)viewRect.width()), dy*(this.cropBounds.height()/(float)viewRect.height()));
        } else {
            // 6 is left or right and 24 is top or bottom; an axis with no grabbed edge gets no
            // change.
            if ((edges & 6) == 0) {
                dx = 0.0F;
            }
            if ((edges & 24) == 0) {
                dy = 0.0F;
            }

            // A zero view size is replaced by 1 so the scale never divides by zero.
            float scaledDx = dx*(this.cropBounds.width()/(float)(viewRect.width() == 0?1:viewRect.width()));
            float scaledDy = dy*(this.cropBounds.height()/(float)(viewRect.height() == 0?1:viewRect.height()));
            // Left and top edges grow when dragged toward smaller coordinates, so their deltas are
            // negated: a left-edge drag of -5 pixels at scale 4 becomes +20, which resizeBy
            // applies as growth.
            scaledDx = ((edges & 2) != 0?-1.0F:1.0F) * scaledDx;
            scaledDy = ((edges & 8) != 0?-1.0F:1.0F) * scaledDy;

            this.resizeBy(edges, scaledDx, scaledDy);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void updateRect(){
        this.cropRect = this.computeViewRect();
    }

    /**
     * dx and dy are in cropBounds space. After the offset, a positive shift pulls left and top
     * back inside, then a negative shift pulls right and bottom back, so with bounds 0 to 100 a
     * span of 80 to 120 ends at 60 to 100; for a rectangle larger than bounds the second shift
     * decides.
     */
    void moveBy(float dx, float dy) {
        // Keeps the old view rectangle so the redraw also repaints where the overlay was.
        Rect dirty = new Rect(this.cropRect);
        this.cropBounds.offset(dx, dy);
        this.cropBounds.offset(Math.max(0.0F, this.bounds.left - this.cropBounds.left), Math.max(0.0F, this.bounds.top - this.cropBounds.top));
        this.cropBounds.offset(Math.min(0.0F, this.bounds.right - this.cropBounds.right), Math.min(0.0F, this.bounds.bottom - this.cropBounds.bottom));
        this.cropRect = this.computeViewRect();
        dirty.union(this.cropRect);
        // Widened 10 pixels each way so the border stroke along the edges is repainted too.
        dirty.inset(-10, -10);
        this.view.invalidate(dirty);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Redraws only on a real change of mode, since handle visibility depends on it.
     */
    public void setMode(DragMode mode) {
        if(mode != this.mode) {
            this.mode = mode;
            this.view.invalidate();
        }

    }

    /**
     * Must run before drawing, hit testing or dragging. A circle forces a fixed aspect, the matrix
     * is copied while cropBounds is kept by reference, and a zero-height cropBounds gives an
     * infinite or NaN ratio under float division rather than an exception.
     */
    public void init(Matrix matrix, Rect rect, RectF cropBounds, boolean circle, boolean fixedAspect) {
        if (circle){
            fixedAspect = true;
        }
        this.matrix = new Matrix(matrix);
        this.cropBounds = cropBounds;
        this.bounds = new RectF(rect);
        this.fixedAspect = fixedAspect;
        this.circle = circle;
        // Fixed here and never updated, so the ratio locked in is that of the shape passed to
        // init.
        this.aspectRatio = this.cropBounds.width() / this.cropBounds.height();
        this.cropRect = this.computeViewRect();
        this.insideFill.setARGB(127, 0, 0, 0);
        this.outsideFill.setARGB(127, 0, 0, 0);
        this.borderPaint.setStrokeWidth(3.0F);
        // Stroke style makes both the disabled rectangle and the enabled path outlines rather than
        // fills.
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.mode = DragMode.None;
        this.loadHandleDrawable();
    }
}
