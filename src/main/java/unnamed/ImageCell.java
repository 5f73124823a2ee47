/*
 * Draws a draggable handle bitmap and, on each touch, slides the edges of the collage's cell
 * strokes that lie on the handle's line to the touch position. touchAt turns the touch into
 * percentages of the layout area. It then picks a horizontal, vertical or slanted cut from mode
 * and from the line between startPoint and endPoint. Each cut method gathers the strokes on that
 * line once, into cells, and reuses them on later touches until reset or setPosition with
 * resetCells clears them. Corners are moved on copies, and the cut is refused with true when an
 * edge would get shorter than snapThreshold; otherwise applyCut swaps the copies in, rebuilds each
 * stroke's box and tells the controller. setLayout and setEndpoints must run before touchAt, since
 * it divides by the area size and reads both endpoints.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ImageCell
{
    /**
     * Handle image taken from the app resources; it is null when loading failed or after
     * recycleBitmap, and draw then draws nothing.
     */
    private Bitmap bitmap;
    /**
     * Size cached at construction and used to center the bitmap in setPosition, as the scale pivot
     * and for bounds; both stay 0 when loading failed.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Selects both the image and the cut axis in touchAt: 0 and 2 cut along y, 1 and 3 along x,
     * and each falls back to a slanted cut when the endpoints differ in both coordinates.
     */
    public int mode;

    public boolean selected;
    /**
     * Top-left of the bitmap in canvas pixels, set by setPosition so the bitmap centers on the
     * given point; touchAt compares the converted touch against these to set hitSide.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Refreshed on every draw to the unscaled bitmap rectangle, even for a frame drawn scaled.
     */
    public RectF bounds = new RectF();

    private CollageActivity activity;
    private CollageController collage;
    /**
     * Ends of the handle's line, in the same percentage space as the stroke points; they define
     * the cut line and seed the flood fill in each cut search.
     */
    protected PointF startPoint;
    protected PointF endPoint;

    /**
     * Strokes chosen for the current drag; the cut searches run only while this set is empty, so
     * later touches keep cutting the same strokes.
     */
    protected HashSet<Stroke> cells = new HashSet<>();
    /**
     * Result of the latest touchAt: true when the cut was refused because an edge would fall under
     * snapThreshold.
     */
    protected boolean hit = false;

    private float deltaX;
    private float deltaY;
    private int hitSide = -1;
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Shortest edge, in percentage units, that a cut may leave; it is 12 until setPosition adds
     * the editor spacing to it.
     */
    private float snapThreshold = 12;

    private float baseDistance;
    /**
     * Layout size in pixels; touchAt divides by these, so a zero size yields infinite or NaN
     * percentages as float division, not an exception.
     */
    private int areaWidth;
    private int areaHeight;
    private int paddingLeft;
    private int paddingTop;
    /**
     * Built by setScale and applied only by the next draw.
     */
    private Matrix scaleMatrix = new Matrix();
    private boolean scaled;

    public ImageCell(Activity activity, int mode) {
        // Modes 1 and 3 use the j8 drawable, every other mode j9.
        int resId = R.drawable.j9;
        if(mode == 1 || mode == 3) {
            resId = R.drawable.j8;
        }
        // A failed load, including running out of memory, is swallowed; bitmap stays null and the
        // sizes stay 0, so draw skips this handle.
        try {

            BitmapDrawable d = (BitmapDrawable) activity.getResources()
                                                        .getDrawable(resId);

            if(d != null) {
                bitmap = d.getBitmap();
            }
        }catch (OutOfMemoryError error) {

        }catch (Exception e) {

        }


        if(bitmap != null && !bitmap.isRecycled()) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        this.mode = mode;
        // The cast throws ClassCastException unless the activity is a CollageActivity; its editor
        // supplies the stroke layers and the mode callback.
        this.activity = (CollageActivity) activity;
        collage = this.activity.editor;
    }

    /**
     * Moves point a to x = v along the line through a and b and reports whether the remaining x
     * gap to b is under snapThreshold. The sign of the original dx picks the subtraction order, so
     * moving a past b gives a negative gap and also returns true. Example: a.x 30, b.x 70, v 62
     * leaves a gap of 8, under the default 12, so it returns true.
     */
    private boolean clipXEdge(PointF a, PointF b, float v) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float m = dy / dx;
        float c = a.y - m * a.x;
        a.x = v;
        // An edge with dx 0 would give an infinite slope, so y is recomputed only for a slanted
        // edge; a horizontal edge keeps its y anyway.
        if (dx != 0 && dy != 0) {
            a.y = m * a.x + c;
        }

        if (dx > 0) {
            dx = b.x - a.x;
        } else dx = a.x - b.x;
        if (dx < snapThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Same as clipXEdge along y: a moves to y = v, x follows the edge's line when it is slanted,
     * and true means the remaining y gap to b is under snapThreshold.
     */
    private boolean clipYEdge(PointF a, PointF b, float v) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float m = dy / dx;
        float c = a.y - m * a.x;
        a.y = v;
        if (dx != 0 && dy != 0) a.x = (a.y - c) / m;

        if (dy > 0) {
            dy = b.y - a.y;
        } else dy = a.y - b.y;
        if (dy < snapThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Moves a to where the line through a and b meets y = m·x + c, then tests the remaining x gap
     * to b. A vertical edge keeps a.x and takes y from the cut line; a horizontal edge keeps a.y
     * and solves for x. Example: m 1, c -20, a (30,40), b (70,40) is horizontal, so a.x becomes 60
     * and the gap 10 is under 12, giving true.
     */
    private boolean clipSlantedA(PointF a, PointF b, float m, float c)
    {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        if(dx == 0) {
            a.y = a.x * m + c;
        }else if(dy == 0) {
            a.x = (a.y - c) / m;
        }else {
            float mc = dy / dx;
            float cc = a.y - a.x * mc;
            // Intersection of y = mc·x + cc with y = m·x + c; equal slopes make the divisor zero
            // and give an infinite or NaN x.
            a.x = (cc - c) / (m-mc);
            a.y = m * a.x + c;
        }

        if (dx > 0) {
            dx = b.x - a.x;
        } else dx = a.x - b.x;
        if (dx < snapThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Same move as clipSlantedA, but the remaining gap is measured along y; findSlantedCutB uses
     * it for the edges c1 to c4 and c2 to c3.
     */
    private boolean clipSlantedB(PointF a, PointF b, float m, float c)
    {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        if(dx == 0) {
            a.y = a.x * m + c;
        }else if(dy == 0) {
            a.x = (a.y - c) / m;
        }else {
            float mc = dy / dx;
            float cc = a.y - a.x * mc;
            a.x = (cc - c) / (m-mc);
            a.y = m * a.x + c;
        }

        if (dy > 0) {
            dy = b.y - a.y;
        } else dy = a.y - b.y;
        if (dy < snapThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds act.points as the draw points shifted so the box starts at 0,0, and stores width
     * and height in maxX and maxY and the box origin in minX and minY. lastPoint becomes the mean
     * of the draw points for a closed stroke and the box center otherwise. Example: points
     * (10,20), (30,20), (30,50), (10,50) give (0,0), (20,0), (20,30), (0,30), size 20 by 30 and
     * lastPoint (10,15) either way.
     */
    private void computeCorners(Stroke act, float maxX, float minX, float maxY, float minY)
    {
        act.maxX = maxX - minX;
        act.maxY = maxY - minY;
        act.minX = minX;
        act.minY = minY;

        float cx = 0;
        float cy = 0;
        if(act.closed) {
            for(PointF up : act.drawPoints)
            {
                float x = up.x - minX;
                float y = up.y - minY;
                cx += x;
                cy += y;
                PointF p = new PointF(x,y);
                act.points.add(p);
            }
            // A closed stroke with no draw points divides by zero here; float division gives NaN
            // rather than throwing.
            cx = cx / act.drawPoints.size();
            cy = cy / act.drawPoints.size();
            act.lastPoint = new PointF(cx,cy);
        }
        else {
            for(PointF up : act.drawPoints)
            {
                float x = up.x - minX;
                float y = up.y - minY;
                PointF p = new PointF(x,y);
                act.points.add(p);
            }
            act.lastPoint = new PointF(act.maxX/2,act.maxY/2);
        }
    }

    /**
     * Rebuilds every given stroke's box and local points from its draw points, and enables the
     * shared edit state the first time any strokes are rebuilt.
     */
    private void recomputeBounds(HashSet<Stroke> list)
    {
        for(Stroke act: list)
        {
            // Cleared first because computeCorners only appends to points.
            act.points.clear();

            // These starting values hold only for coordinates in the 0 to 100 range that touchAt
            // produces; a stroke wholly beyond that range on an axis keeps the starting value
            // there.
            float maxX = 0;
            float minX = 100;
            float maxY = 0;
            float minY = 100;
            for(PointF up : act.drawPoints)
            {
                float x = up.x;
                if(x > maxX) maxX = x;
                if(x < minX) minX = x;
                float y = up.y;
                if(y > maxY) maxY = y;
                if(y < minY) minY = y;
            }

            computeCorners(act,maxX,minX,maxY,minY);

        }

        if(!initialized)
        {
            initialized = true;
            EditState.getInstance().setEnabled(true);
        }
    }

    // Search a cut from a vertical edge.
    private boolean findVerticalCut(float v, float cx) {

        // The search runs once per drag: with cells already filled, later touches go straight to
        // moving the same strokes' corners.
        if(cells.size() == 0) {
            // Counts, for each y, how many draw points of all strokes lie within half a unit of x
            // = v; keys are exact floats, so nearly equal y values are counted apart.
            HashMap<Float, Integer> edges = new HashMap<>();
            for (DoodleItem st : collage.layers) {
                Stroke act = st.stroke;
                for (PointF up : act.drawPoints) {
                    if (Math.abs(up.x - v) < 0.5f) {
                        // Any stroke with a point on the line joins cells, even one that only
                        // touches it at a corner.
                        cells.add(act);
                        if(edges.containsKey(up.y)) {
                            int count = edges.get(up.y);
                            edges.put(up.y,count + 1);
                        }else edges.put(up.y,1);
                    }
                }
            }

            // Flood fill from the handle's two ends: a stroke joins list when one of its points is
            // within half a unit of a point already in fill, and then all its points join fill, so
            // strokes chained corner to corner along the line are kept and unconnected ones
            // dropped.
            HashSet<Stroke> list = new HashSet<>();
            HashSet<PointF> fill = new HashSet<PointF>();
            fill.add(startPoint);
            fill.add(endPoint);
            int count = cells.size();
            int last = 0;
            int newsize = 0;

            do {
                last = list.size();

                for (Stroke act : cells) {

                    boolean touch = false;
                    for (PointF up : act.drawPoints) {

                        if (!touch) {
                            for (PointF pf : fill) {
                                if (Math.abs(up.x - pf.x) < 0.5f && Math.abs(up.y - pf.y) < .5f) {
                                    list.add(act);
                                    touch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (touch) {
                        for (PointF up : act.drawPoints) {
                            fill.add(up);
                        }
                    }
                }

                newsize = list.size();
                // Found strokes leave cells so they are not tested again; the loop ends when every
                // candidate is reached or a pass adds nothing.
                cells.removeAll(list);
            } while (newsize != count && last != newsize);

            // From here on cells holds only the connected strokes.
            cells = list;

            for (Float key : edges.keySet()) {
                // A y where exactly four on-line points meet is taken as a junction. If it is at
                // or above startPoint.y, open strokes with a point at any smaller counted y are
                // dropped; if at or below endPoint.y, those at any larger one, so strokes past
                // such a junction are not cut. Closed strokes are never dropped here.
                if (edges.get( key) == 4) {

                    for (Float k : edges.keySet()) {

                        if (key <= startPoint.y && k < key) {
                            Iterator<Stroke> iter = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter.hasNext()) {
                                Stroke ca = iter.next();
                                if (ca.closed) continue;
                                for (PointF up : ca.drawPoints) {
                                    if (Math.abs(up.y - k) < 0.5) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }

                        if (key >= endPoint.y && k > key) {
                            Iterator<Stroke> iter = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter.hasNext()) {
                                Stroke ca = iter.next();
                                if (ca.closed) continue;
                                for (PointF up : ca.drawPoints) {
                                    if (Math.abs(up.y - k) < 0.5) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }
                    }

                }
            }

        }

        for (Stroke step : cells) {

            // Corners are edited on a copy, so nothing changes until applyCut; get(3) needs at
            // least four points. Edges c1 to c2 and c3 to c4 are the ones crossing the vertical
            // line, and the end lying on x = v moves to cx.
            ArrayList<PointF> corners = step.copyPoints();

            PointF c1 = corners.get(0);
            PointF c2 = corners.get(1);
            PointF c3 = corners.get(2);
            PointF c4 = corners.get(3);

            if (Math.abs(c1.x - v) < 0.5f) {
                // Returning true here skips applyCut, so no stroke's draw points change on this
                // touch; backup copies already set for earlier strokes in the loop stay in place.
                if(clipXEdge(c1,c2,cx)) return true;
            }

            if (Math.abs(c2.x - v) < .5f) {
                if(clipXEdge(c2,c1,cx)) return true;
            }

            if (Math.abs(c3.x - v) < .5f) {
                if(clipXEdge(c3,c4,cx)) return true;
            }

            if (Math.abs(c4.x - v) < .5f) {
                if(clipXEdge(c4,c3,cx)) return true;
            }
            // The edited copy waits in backupPoints until applyCut swaps it in.
            step.backupPoints = corners;
        }

        applyCut();

        return false;
    }

    /**
     * Same steps as findVerticalCut with the axes swapped: strokes on y = h are gathered,
     * junctions and pruning work on x, and corners move to y = cy.
     */
    private boolean findHorizontalCut(float h, float cy) {
        if(cells.size() == 0) {
            HashMap<Float, Integer> edges = new HashMap<>();
            for (DoodleItem st : collage.layers) {
                Stroke act = st.stroke;
                for (PointF up : act.drawPoints) {
                    if (Math.abs(up.y - h) < 0.5f) {
                        cells.add(act);
                        if(edges.containsKey(up.x)) {
                            int count = edges.get(up.x);
                            edges.put(up.x,count + 1);
                        }else edges.put(up.x,1);
                    }
                }
            }

            HashSet<Stroke> list = new HashSet<>();
            HashSet<PointF> fill = new HashSet<PointF>();
            fill.add(startPoint);
            fill.add(endPoint);
            int count = cells.size();
            int last = 0;
            int newsize = 0;

            do {
                last = list.size();

                for (Stroke act : cells) {

                    boolean touch = false;
                    for (PointF up : act.drawPoints) {

                        if (!touch) {
                            for (PointF pf : fill) {
                                if (Math.abs(up.x - pf.x) < 0.5f && Math.abs(up.y - pf.y) < .5f) {
                                    list.add(act);
                                    touch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (touch) {
                        for (PointF up : act.drawPoints) {
                            fill.add(up);
                        }
                    }
                }

                newsize = list.size();
                cells.removeAll(list);
            } while (newsize != count && last != newsize);

            cells = list;

            for (Float key : edges.keySet()) {
                if (edges.get(key) == 4) {

                    for (Float k : edges.keySet()) {

                        if (key <= startPoint.x && k < key) {
                            Iterator<Stroke> iter = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter.hasNext()) {
                                Stroke ca = iter.next();
                                if (ca.closed) continue;
                                for (PointF up : ca.drawPoints) {
                                    if (Math.abs(up.x - k) < 0.5) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }

                        if (key >= endPoint.x && k > key) {
                            Iterator<Stroke> iter = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter.hasNext()) {
                                Stroke ca = iter.next();
                                if (ca.closed) continue;
                                for (PointF up : ca.drawPoints) {
                                    if (Math.abs(up.x - k) < 0.5) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }
                    }
                }
            }

        }

        for (Stroke step : cells) {

            ArrayList<PointF> corners = step.copyPoints();

            PointF c1 = corners.get(0);
            PointF c2 = corners.get(1);
            PointF c3 = corners.get(2);
            PointF c4 = corners.get(3);

            // A horizontal cut pairs c1 with c4 and c2 with c3 as the edges crossing the line; the
            // end lying on y = h moves to cy.
            if (Math.abs(c1.y - h) < 0.5f) {
                if (clipYEdge(c1, c4, cy)) {
                    return true;
                }
            }

            if (Math.abs(c2.y - h) < 0.5f) {
                if (clipYEdge(c2, c3, cy)) {

                    return true;
                }
            }

            if (Math.abs(c3.y - h) < 0.5f) {
                if (clipYEdge(c3, c2, cy)) {

                    return true;
                }
            }

            if (Math.abs(c4.y - h) < 0.5f) {
                if (clipYEdge(c4, c1, cy)) {
                    return true;
                }
            }

            step.backupPoints = corners;
        }

        applyCut();

        return false;
    }

    /**
     * Cuts along y = m·x + c and moves matching corners to the parallel line y = m·x + dc through
     * the touch. Unlike the axis cuts, a stroke needs at least two points on the line to be a
     * candidate, so a stroke meeting it at a single corner is skipped.
     */
    private boolean findSlantedCut(float m, float c, float dc) {

        if(cells.size() == 0) {
            HashMap<Float, Integer> edges = new HashMap<>();
            for (DoodleItem st : collage.layers) {
                Stroke act = st.stroke;
                int count = 0;
                for (PointF up : act.drawPoints) {

                    if (Math.abs(up.y - (up.x * m + c)) < 0.5f) {
                        count++;
                        // Testing for exactly 2 adds the stroke once, at its second on-line point.
                        if (count == 2) {
                            cells.add(act);
                        }
                        // Junction counts for a slanted line are keyed by y.
                        if(edges.containsKey(up.y)) {
                            int prev = edges.get(up.y);
                            edges.put(up.y,prev + 1);
                        }else edges.put(up.y,1);
                    }
                }
            }

            HashSet<Stroke> list = new HashSet<>();
            HashSet<PointF> fill = new HashSet<PointF>();
            fill.add(startPoint);
            fill.add(endPoint);
            int count = cells.size();
            int last = 0;
            int newsize = 0;

            do {
                last = list.size();

                for (Stroke act : cells) {

                    boolean touch = false;
                    for (PointF up : act.drawPoints) {

                        if (!touch) {
                            for (PointF pf : fill) {
                                if (Math.abs(up.x - pf.x) < 0.5f && Math.abs(up.y - pf.y) < .5f) {
                                    list.add(act);
                                    touch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (touch) {
                        for (PointF up : act.drawPoints) {
                            fill.add(up);
                        }
                    }
                }

                newsize = list.size();
                cells.removeAll(list);
            } while (newsize != count && last != newsize);

            cells = list;

            Iterator<Float> iter = edges.keySet().iterator();
            PointF firstPoint = null;
            PointF lastPoint = null;
            // firstPoint and lastPoint are the handle ends ordered by y, since either end may be
            // the lower one.
            if(startPoint.y > endPoint.y) {
                firstPoint = endPoint;
                lastPoint = startPoint;
            }else {
                firstPoint = startPoint;
                lastPoint = endPoint;
            }

            while (iter.hasNext()) {

                float key = iter.next();
                if(edges.get(key) == 4) {

                    for (Float k : edges.keySet()) {

                        if(key <= firstPoint.y && k < key) {
                            Iterator<Stroke> iter2 = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter2.hasNext()) {
                                Stroke ca = iter2.next();
                                for (PointF up : ca.drawPoints) {
                                    // Pruning here compares y exactly and also covers closed
                                    // strokes, unlike the axis cuts.
                                    if (up.y == k) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }

                        if(key >= lastPoint.y && k > key) {
                            Iterator<Stroke> iter2 = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter2.hasNext()) {
                                Stroke ca = iter2.next();
                                for (PointF up : ca.drawPoints) {
                                    if (up.y == k) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }
                    }
                }
            }
        }

        for (Stroke step : cells) {

            ArrayList<PointF> corners = step.copyPoints();

            PointF c1 = corners.get(0);
            PointF c2 = corners.get(1);
            PointF c3 = corners.get(2);
            PointF c4 = corners.get(3);

            // A corner is on the line when its y is within half a unit of the line's y at its x;
            // edges c1 to c2 and c3 to c4 are moved, with the gap measured along x.
            if (Math.abs(c1.y - (c1.x * m + c)) < 0.5f) {
                if (clipSlantedA(c1, c2, m, dc)) {
                    return true;
                }
            }

            if (Math.abs(c2.y - (c2.x * m + c)) < 0.5f) {
                if (clipSlantedA(c2, c1, m, dc)) {
                    return true;
                }
            }

            if (Math.abs(c3.y - (c3.x * m + c)) < 0.5f) {
                if (clipSlantedA(c3, c4, m, dc)) {
                    return true;
                }
            }

            if (Math.abs(c4.y - (c4.x * m + c)) < 0.5f) {
                if (clipSlantedA(c4, c3, m, dc)) {
                    return true;
                }
            }
            step.backupPoints = corners;
        }

        applyCut();

        return false;
    }

    /**
     * Same search as findSlantedCut; only the edges moved, c1 to c4 and c2 to c3, and the gap
     * measured along y through clipSlantedB differ. touchAt uses it in modes 0 and 2.
     */
    private boolean findSlantedCutB(float m, float c, float dc) {

        if(cells.size() == 0) {
            HashMap<Float, Integer> edges = new HashMap<>();
            for (DoodleItem st : collage.layers) {
                Stroke act = st.stroke;
                int count = 0;
                for (PointF up : act.drawPoints) {

                    if (Math.abs(up.y - (up.x * m + c)) < 0.5f) {
                        count++;
                        if (count == 2) {
                            cells.add(act);
                        }
                        if(edges.containsKey(up.y)) {
                            int prev = edges.get(up.y);
                            edges.put(up.y,prev + 1);
                        }else edges.put(up.y,1);
                    }
                }
            }

            HashSet<Stroke> list = new HashSet<>();
            HashSet<PointF> fill = new HashSet<PointF>();
            fill.add(startPoint);
            fill.add(endPoint);
            int count = cells.size();
            int last = 0;
            int newsize = 0;

            do {
                last = list.size();

                for (Stroke act : cells) {

                    boolean touch = false;
                    for (PointF up : act.drawPoints) {

                        if (!touch) {
                            for (PointF pf : fill) {
                                if (Math.abs(up.x - pf.x) < 0.5f && Math.abs(up.y - pf.y) < .5f) {
                                    list.add(act);
                                    touch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (touch) {
                        for (PointF up : act.drawPoints) {
                            fill.add(up);
                        }
                    }
                }

                newsize = list.size();
                cells.removeAll(list);
            } while (newsize != count && last != newsize);

            cells = list;

            Iterator<Float> iter = edges.keySet().iterator();
            PointF firstPoint = null;
            PointF lastPoint = null;
            if(startPoint.y > endPoint.y) {
                firstPoint = endPoint;
                lastPoint = startPoint;
            }else {
                firstPoint = startPoint;
                lastPoint = endPoint;
            }

            while (iter.hasNext()) {

                float key = iter.next();
                if(edges.get(key) == 4) {

                    for (Float k : edges.keySet()) {

                        if(key <= firstPoint.y && k < key) {
                            Iterator<Stroke> iter2 = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter2.hasNext()) {
                                Stroke ca = iter2.next();
                                for (PointF up : ca.drawPoints) {
                                    if (up.y == k) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }

                        if(key >= lastPoint.y && k > key) {
                            Iterator<Stroke> iter2 = cells.iterator();
                            HashSet<Stroke> toDelete = new HashSet<Stroke>();


                            while (iter2.hasNext()) {
                                Stroke ca = iter2.next();
                                for (PointF up : ca.drawPoints) {
                                    if (up.y == k) {
                                        toDelete.add(ca);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(toDelete);
                        }
                    }
                }
            }
        }

        for (Stroke step : cells) {

            ArrayList<PointF> corners = step.copyPoints();

            PointF c1 = corners.get(0);
            PointF c2 = corners.get(1);
            PointF c3 = corners.get(2);
            PointF c4 = corners.get(3);

            if (Math.abs(c1.y - (c1.x * m + c)) < 0.5f) {
                if (clipSlantedB(c1, c4, m, dc)) {
                    return true;
                }
            }

            if (Math.abs(c2.y - (c2.x * m + c)) < 0.5f) {
                if (clipSlantedB(c2, c3, m, dc)) {
                    return true;
                }
            }

            if (Math.abs(c3.y - (c3.x * m + c)) < 0.5f) {
                if (clipSlantedB(c3, c2, m, dc)) {
                    return true;
                }
            }

            if (Math.abs(c4.y - (c4.x * m + c)) < 0.5f) {
                if (clipSlantedB(c4, c1, m, dc)) {
                    return true;
                }
            }
            step.backupPoints = corners;
        }

        applyCut();

        return false;
    }

    /**
     * Commits the pending copies: each cell's draw points become its backup, the backup is
     * cleared, boxes are rebuilt and the controller is told with mode 1. Every cell needs
     * backupPoints set, which holds when the caller's loop ran to its end without returning.
     */
    private void applyCut() {

        for (Stroke st : cells) {

            st.drawPoints = st.backupPoints;
            st.backupPoints = null;
        }

        recomputeBounds(cells);

        collage.onModeChanged(1);
    }

    /**
     * Scales about the bitmap's center at the current offsets; the scaled flag lets draw apply
     * this to one frame only, after which it is cleared.
     */
    public void setScale(float scale)
    {
        scaled = true;
        scaleMatrix.reset();
        scaleMatrix.postScale(scale,scale,offsetX + bitmapWidth/2.f,offsetY + bitmapHeight/2.f);

    }

    public void reset()
    {
        // Emptying cells makes the next touch search for strokes afresh.
        cells.clear();
    }

    public void draw(Canvas canvas)
    {
        if(bitmap == null || bitmap.isRecycled()) return;
        // The flag is cleared before drawing, so a new setScale is needed for each scaled frame;
        // save and restore keep the matrix off later drawing.
        if(scaled) {
            scaled = false;
            canvas.save();
            canvas.concat(scaleMatrix);
            canvas.drawBitmap(bitmap, offsetX, offsetY, null);
            canvas.restore();
            bounds.set(offsetX, offsetY, offsetX + bitmapWidth, offsetY + bitmapHeight);
        }else {
            canvas.drawBitmap(bitmap, offsetX, offsetY, null);
            bounds.set(offsetX, offsetY, offsetX + bitmapWidth, offsetY + bitmapHeight);
        }
    }

    /**
     * Centers the bitmap on x, y: a bitmap 40 wide at x = 100 gets offsetX 80. The threshold
     * becomes the editor spacing plus 12, so a spacing of 3 gives 15.
     */
    public void setPosition(float x, float y, boolean resetCells)
    {
        offsetX = x - bitmapWidth/2.f;
        offsetY = y - bitmapHeight/2.f;
        baseDistance = EditState.getInstance().getSpacing();
        snapThreshold = baseDistance + 12;
        // Clearing cells and hitSide starts a new drag, so the next touchAt searches for strokes
        // again.
        if(resetCells) {
            this.cells.clear();
            hitSide = -1;
        }

    }

    /**
     * bitmap is nulled so draw and later calls skip it; it is the resources' cached drawable's and
     * stays unrecycled for the next handles. The stored width and height are kept.
     */
    public void recycleBitmap()
    {
        bitmap = null;
    }

    /**
     * Offset between finger and handle; touchAt adds it in modes 1 and 2 and subtracts it in modes
     * 0 and 3.
     */
    public void setTouchOffset(float x, float y)
    {
        touchOffsetX = x;
        touchOffsetY = y;
    }

    /**
     * Area size in pixels and its left and top padding, used by touchAt to turn a touch into
     * percentages.
     */
    public void setLayout(int w, int h, int l, int t)
    {
        areaWidth = w;
        areaHeight = h;
        paddingLeft = l;
        paddingTop = t;
    }
    public void setEndpoints(PointF start, PointF end) {
        startPoint = start;
        endPoint = end;
    }
    /**
     * Set by the first recomputeBounds, so EditState is enabled only once per handle.
     */
    private boolean initialized = false;
    /**
     * Synchronized on this handle, so two touchAt calls never run on it at once. Returns true when
     * the cut was refused; a mode outside 0 to 3 changes nothing and returns the previous result.
     */
    public synchronized boolean touchAt(float x, float y, boolean up)
    {

        // Touch position relative to the layout; other modes keep the raw position.
        float cx = x, cy = y;
        if(mode == 1 || mode == 2) {
            cx = (x + touchOffsetX) - paddingLeft - 2;
            cy = (y + touchOffsetY) - paddingTop - 2;
        }else if(mode == 3) {
            cx = (x - touchOffsetX) - paddingLeft - 2;
            cy = (y - touchOffsetY) - paddingTop - 2;
        }else if(mode == 0) {
            cx = (x - touchOffsetX) - paddingLeft - 2;
            cy = (y - touchOffsetY) - paddingTop - 2;
        }
        // Same position as a percentage of the layout size.
        float px = (cx * 100) / areaWidth;
        // Example: cx 250 in an area 500 pixels wide gives px 50, the scale the stroke points use.
        float py = (cy * 100) / areaHeight;

        switch(mode) {
            case 0:
                // hitSide records on which side of the handle's top-left the touch lies; each mode
                // uses its own pair of values.
                if(cy < offsetY){
                    hitSide = 0;
                }else hitSide = 1;

                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                // When either delta is zero the mode alone picks the axis: here a horizontal cut
                // at startPoint.y moved to the touch's py.
                if(deltaX == 0 || deltaY == 0) {

                    hit = findHorizontalCut(startPoint.y,py);
                } else {
                    // Example: ends (20,20) and (60,60) give m 1 and c 0; a touch at px 60, py 40
                    // gives dc -20, so corners move onto y = x - 20.
                    float m = deltaY/deltaX;
                    float c = startPoint.y - m * startPoint.x;
                    float dc = py - px * m;
                    hit = findSlantedCutB(m,c,dc);

                }
                break;
            case 1:
                if(cx < offsetX){
                    hitSide = 2;
                }else {
                    hitSide = 3;

                }

                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                // With an axis-aligned handle, modes 1 and 3 cut vertically at startPoint.x,
                // moving edges to the touch's px.
                if(deltaX == 0 || deltaY == 0) {

                    hit = findVerticalCut(startPoint.x,px);
                } else {
                    float m = deltaY/deltaX;
                    float c = startPoint.y - m * startPoint.x;
                    float dc = py - px * m;
                    hit = findSlantedCut(m,c,dc);

                }

                break;
            case 2:
                if(cy < offsetY){
                    hitSide = 4;
                }else {
                    hitSide = 5;
                }

                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                if(deltaX == 0 || deltaY == 0) {

                    hit = findHorizontalCut(startPoint.y,py);
                } else {
                    float m = deltaY/deltaX;
                    float c = startPoint.y - m * startPoint.x;
                    float dc = py - px * m;
                    hit = findSlantedCutB(m,c,dc);

                }
                break;
            case 3:
                if(cx < offsetX){
                    hitSide = 6;
                }else {
                    hitSide = 7;

                }

                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                if(deltaX == 0 || deltaY == 0) {

                    hit = findVerticalCut(startPoint.x,px);
                } else {
                    float m = deltaY/deltaX;
                    float c = startPoint.y - m * startPoint.x;
                    float dc = py - px * m;
                    hit = findSlantedCut(m,c,dc);

                }

                break;
        }

        return hit;
    }
}
