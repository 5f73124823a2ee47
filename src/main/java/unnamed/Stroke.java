/*
 * Data for one drawn stroke: its input points, the points used for drawing, a bounding box, scale,
 * colour, a Region and a Path. clone makes a partly independent copy, and copyPoints deep-copies
 * the drawing points into a new list.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class Stroke {
    protected boolean closed;
    protected float lastX, lastY;
    public float minX, minY, maxX, maxY;
    public float scale;
    public int color;
    public List<PointF> points;
    public ArrayList<PointF> drawPoints;
    protected ArrayList<PointF> backupPoints;
    protected PointF lastPoint;
    protected PointF startPoint;
    public Region region;
    protected Path path;

    /**
     * path, lastPoint and startPoint start out null; only the lists and the region are created
     * here.
     */
    public Stroke() {
        points = new ArrayList<>();
        drawPoints = new ArrayList<>();
        backupPoints = new ArrayList<>();
        region = new Region();
    }

    @Override
    public Stroke clone() {
        Stroke cloned = new Stroke();
        // Only points is copied point by point; the path, drawPoints list, lastPoint, startPoint
        // and region are the same objects as the original's, so changing them through one stroke
        // also changes the other.
        cloned.path = this.path;

        for (PointF point : this.points) {
            PointF clonedPoint = new PointF(point.x, point.y);
            cloned.points.add(clonedPoint);
        }

        cloned.drawPoints = this.drawPoints;
        cloned.lastPoint = this.lastPoint;
        cloned.closed = this.closed;
        cloned.lastX = this.lastX;
        cloned.lastY = this.lastY;
        cloned.startPoint = this.startPoint;
        cloned.minX = this.minX;
        cloned.minY = this.minY;
        cloned.maxX = this.maxX;
        cloned.maxY = this.maxY;
        cloned.scale = this.scale;
        cloned.color = this.color;
        cloned.region = this.region;
        // backupPoints is not copied; the clone keeps the empty list its constructor made.
        return cloned;
    }

    /**
     * Copies drawPoints, not points, into a new list of new PointF objects; the local named
     * backupPoints is returned and the field of the same name is left unchanged.
     */
    public ArrayList<PointF> copyPoints() {
        ArrayList<PointF> backupPoints = new ArrayList<>();
        for (PointF point : this.drawPoints) {
            backupPoints.add(new PointF(point.x, point.y));
        }
        return backupPoints;
    }
}
