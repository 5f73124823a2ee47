/*
 * Stands in for SurfaceView's compositor under Robolectric. The holder's lockCanvas returns a
 * canvas on a bitmap the size of the view, kept across calls. The view's draw paints that bitmap
 * at its origin, so whatever the app drew through the holder shows in screenshots of the window.
 */
package com.lanlavo.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's surface compositor, which Robolectric lacks: a SurfaceView's holder hands out a
 * canvas on a transparent bitmap of the view's size, and the view shows that bitmap where it is drawn, so what
 * the app paints on its surface shows in screenshots.
 */
@Implements(SurfaceView.class)
public class ShadowSurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private Bitmap frame;

    /**
     * Only lockCanvas is replaced; the rest of the holder is Robolectric's fake.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            // Null before the view has a size, as a real holder gives before its surface exists;
            // callers must handle that.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
            // The bitmap is remade only when the size changes. Otherwise it is reused without
            // clearing, so earlier drawing stays under the new drawing.
            if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
                frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void draw(Canvas canvas) {
        // Nothing appears until lockCanvas has been called at least once.
        if (frame != null) canvas.drawBitmap(frame, 0, 0, null);
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        // Routed to draw, so the frame shows whichever of the two the parent calls.
        draw(canvas);
    }
}
