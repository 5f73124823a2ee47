/*
 * Decides whether a given canvas can draw lines reliably, and moves views onto software layers.
 * Callers share one instance, and applyTo only delegates to the static helper.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

/**
 * What the drawing pipeline can do on this device. Hardware-accelerated canvases drew lines
 * poorly before API 18, so views that draw strokes and blend modes use software layers.
 */
public class CanvasCapabilities {
    private static final CanvasCapabilities instance = new CanvasCapabilities();

    public static CanvasCapabilities getInstance() {
        return instance;
    }

    public static void disableHardwareAcceleration(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void applyTo(View view) {
        disableHardwareAcceleration(view);
    }

    public Boolean supportsLines(Canvas canvas) {
        // A software canvas always qualifies. A hardware canvas qualifies only from JELLY_BEAN_MR2
        // (API 18) on. The result is a boxed Boolean and is never null.
        return !canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
