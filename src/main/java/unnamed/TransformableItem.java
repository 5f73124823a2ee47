/*
 * Base for canvas items placed by an affine matrix: bounds holds unmapped corner and center
 * coordinates, baseMatrix maps them into mappedPoints, and translate and rotate post changes onto
 * baseMatrix while keeping running totals. contains and getMappedCenter refresh mappedPoints,
 * while getCenter and rotate read whatever mapping was stored last, so one of them should run
 * first. Subclasses supply drawing, copying, touch and scale handling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

public abstract class TransformableItem
{
	public boolean isFirst;
	public boolean isLast;
	public int zOrder;
	public float contentOffsetX;
	public boolean inSnapRange;
	public boolean positionSaved;
	public int savedX;
	public int savedY;
	public final Point anchor = new Point();
	/**
	 * Flat x,y pairs: corners sit at 0-1, 4-5, 8-9 and 12-13 and the center at 16-17, so the array
	 * needs at least 18 entries.
	 */
	public float[] bounds;
	public float[] mappedPoints;
	public String photoPath;
	public float scaleX=1, strokeScale=1;
	public float translateX = 0, translateY=0;
	public float baseScale = 1;
	public int layerIndex;
	public float contentOffsetY;
	public int boxWidth;
	public boolean enabled=false;
	public int canvasWidth;
	public int canvasHeight;
	public boolean outOfBounds=false;
	public float[] sourceCenter;
	public float rotation;
	public boolean selected;
	public int boxHeight;
	protected Context context;
	public Matrix matrix = new Matrix();
	public android.graphics.Matrix baseMatrix;
	public float rawRotation;
	
	public TransformableItem(Context context)
	{
		this.context = context;
		baseMatrix = new android.graphics.Matrix();
	}
	
	public abstract void draw(Canvas canvas);
	
	/**
	 * The dot product is positive when p3 lies past the line through p1 perpendicular to p1→p2;
	 * for a rectangle that line is the adjacent edge, so four passes mean inside. A NaN product
	 * counts as a pass.
	 */
	private boolean isOnSameSide(PointF p1, PointF p2, PointF p3) {
        // compute dot product of (p3 - p1) and (p2 - p1)
        double v = (p3.x - p1.x) * (p2.x - p1.x) + (p3.y - p1.y) * (p2.y - p1.y);
        return v > 0 || Double.isNaN(v);
    }
	
	public float[] getCenter()
	{
		float[] tmp = new float[2];
		tmp[0] = mappedPoints[16];
		tmp[1] = mappedPoints[17];
		return tmp;
	}
	
	public float[] getMappedCenter()
	{
		//compute center point
		baseMatrix.mapPoints(mappedPoints, bounds);
		float[] tmp = new float[2];
		tmp[0] = mappedPoints[16];
		tmp[1] = mappedPoints[17];
		return tmp;
	}
	
	/**
	 * Determines whether his given point is inside the item rectangles
	 */
	public boolean contains(float x, float y)
	{
		if (bounds == null)
			return false;
		// The clone only provides an array of equal length; mapPoints overwrites its contents.
		float[] tmp = bounds.clone();
		baseMatrix.mapPoints(tmp, bounds);
		// Any NaN after mapping reports a hit and leaves mappedPoints unchanged.
		if (hasNaN(tmp)) return true;
		mappedPoints = tmp;
		
		PointF leftTop = new PointF(mappedPoints[0], mappedPoints[1]);
		PointF rightTop = new PointF(mappedPoints[4], mappedPoints[5]);
		PointF rightBottom = new PointF(mappedPoints[8], mappedPoints[9]);
		PointF leftBottom = new PointF(mappedPoints[12], mappedPoints[13]);
		PointF pt = new PointF(x, y);
		boolean flagA = isOnSameSide(leftTop, rightTop, pt);
		boolean flagB = isOnSameSide(rightTop, rightBottom, pt);
		boolean flagC = isOnSameSide(rightBottom, leftBottom, pt);
		boolean flagD = isOnSameSide(leftBottom, leftTop, pt);
		// With corners (0,0), (1,0), (1,1), (0,1), point (0.5,0.5) passes all four tests, while
		// (2,0.5) fails the third with (2-1)(0-1) + (0.5-1)(1-1) = -1.
		return flagA && flagB && flagC && flagD;
	}		
	
	/**
	 * Creates a copy of this item.
	 */
	public abstract TransformableItem copy(Context context);
	
	/**
	 * Checks if the given array have NaN values.
	 */
	private boolean hasNaN(float[] arr)
	{
		int i;
		for (i = 0; i < arr.length; i++)
		{
			if (Float.isNaN(arr[i]))
				return true;
		}
		
		return false;
	}
	
	public float distance(float x1, float y1, float x2, float y2)
	{
		float radius = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		return (float) Math.sqrt(radius);
	}
	
	public int getScaledWidth()
	{
		// scaleX times the unmapped length between the corners at 0-1 and 12-13; corners (0,0) and
		// (0,100) with scaleX 1.5 give 150.
		return (int)(scaleX * distance(bounds[0], bounds[1], bounds[12], bounds[13]));
	}
	
	public int getScaledHeight()
	{
		// Also scaled by scaleX, measured between the corners at 0-1 and 4-5.
		return (int) (scaleX * distance(bounds[0], bounds[1], bounds[4], bounds[5]));
	}
		
	public abstract void onTouchDown();
	
	public abstract void onTouchUp();
	
	/**
	 * Called to scale the item.
	 */
	public abstract boolean onScale(float percent);
	
	/**
	 * Called to translate the item.
	 */
	public void translate(float incrementX, float incrementY)
	{
		// translateX and translateY accumulate the total shift alongside the matrix.
		baseMatrix.postTranslate(incrementX, incrementY);
		translateY += incrementY;
		translateX += incrementX;	
	}
	
	public void rotate(float degree)
	{
		// The pivot is the center from the last stored mapping, not a fresh one; rotation keeps
		// the running total in degrees.
		baseMatrix.postRotate(degree, mappedPoints[16], mappedPoints[17]);
		rotation = rotation + degree;
	}
	
}
