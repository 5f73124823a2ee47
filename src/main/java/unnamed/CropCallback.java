/*
 * Contract for receiving integer bounds and a handle drawable, and reporting readiness.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface CropCallback
{
    void setBounds(int left, int top, int right, int bottom);

    void setHandleDrawable(Drawable drawable);

    boolean isReady();
}
