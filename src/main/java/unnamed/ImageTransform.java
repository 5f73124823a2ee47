/*
 * Contract for producing a bitmap from a bitmap and an ImageFilter.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageTransform {

	public Bitmap apply(Bitmap bitmap, ImageFilter filter);
}
