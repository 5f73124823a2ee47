/*
 * Records a stroke as a list of touch points plus a width and a colour, and renders it as a
 * smoothed path, optionally scaled for output at another size. Points accumulate through addPoint
 * while the user draws. Each draw call reconfigures the caller's shared paint, so whatever state
 * that paint had before is overwritten.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

/**
 * One freehand brush stroke of DoodleView, in the view's pixels. A stroke of colour 0 is the eraser's
 * (BrushFragment's cq tab): it clears the strokes under it in their layer.
 */
public class Doodle {
    /**
     * One shared CLEAR transfer mode, reused by every eraser stroke.
     */
    private static final PorterDuffXfermode ERASE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    public float strokeWidth;
    public int color;
    private final ArrayList<PointF> points = new ArrayList<>();

    public void addPoint(PointF point) {
        points.add(point);
    }

    public int getPointCount() {
        return points.size();
    }

    public void draw(Canvas canvas, Paint paint) {
        draw(canvas, 1f, 1f, paint);
    }

    /**
     * Draws the stroke with its x coordinates scaled by sx and its y coordinates by sy (the
     * output size over the view size), for saving.
     */
    public void draw(Canvas canvas, float sx, float sy, Paint paint) {
        if (points.isEmpty()) return;
        paint.setColor(color);
        // Resetting the xfermode to null matters because the paint is shared: otherwise a coloured
        // stroke drawn after an eraser stroke would still clear.
        paint.setXfermode(color == 0 ? ERASE : null);
        paint.setStyle(Paint.Style.STROKE);
        // The width scales by the mean of the two factors: width 10 with sx 2 and sy 1 draws at
        // 15.
        paint.setStrokeWidth(strokeWidth * (sx + sy) / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        PointF first = points.get(0);
        path.moveTo(first.x * sx, first.y * sy);
        // A single point gives a zero-length segment, which the round cap draws as a dot.
        if (points.size() == 1) {
            path.lineTo(first.x * sx, first.y * sy);
        }
        for (int i = 1; i < points.size(); i++) {
            PointF prev = points.get(i - 1);
            PointF point = points.get(i);
            // Each previous point is the control point and the midpoint to the next point is the
            // end point, so the curve passes smoothly through the midpoints.
            path.quadTo(prev.x * sx, prev.y * sy, (prev.x + point.x) / 2 * sx, (prev.y + point.y) / 2 * sy);
        }
        PointF last = points.get(points.size() - 1);
        // The curve ends at a midpoint, so a final line reaches the last point itself.
        path.lineTo(last.x * sx, last.y * sy);
        canvas.drawPath(path, paint);
    }
}
