/*
 * Draws a white, anti-aliased, filled triangle whose base runs along the top edge and whose apex
 * sits at the bottom centre, sized from the layout's measure specs.
 */
package com.lanlavo.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class Triangle extends View {

    private Paint paint;
    private Path path;
    private int triangleWidth;
    private int triangleHeight;

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Triangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(triangleWidth, 0);
        // For a 40 by 20 view the corners are (0,0), (40,0) and (20,20); on odd widths integer
        // division shifts the apex left.
        path.lineTo(triangleWidth / 2, triangleHeight);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);

        // Only an AT_MOST or EXACTLY width takes new sizes, and height is read from its spec
        // whatever its mode. With an UNSPECIFIED width the last size is kept, 0 by 0 before any.
        if (specModeWidth == MeasureSpec.AT_MOST || specModeWidth == MeasureSpec.EXACTLY) {
            triangleWidth = MeasureSpec.getSize(widthMeasureSpec);
            triangleHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(triangleWidth, triangleHeight);
    }
}
