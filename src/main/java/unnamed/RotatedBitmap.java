/*
 * Holds a bitmap with a rotation angle in degrees. It reports the width and height the bitmap has
 * once it is rotated, and builds a matrix that turns the bitmap around its center and moves it
 * into those rotated bounds.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getRotatedHeight() {
        if (isSwapped()) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (this.rotation != 0) {
            // Example: a 100×60 bitmap at 90° moves by (-50, -30), rotates, then moves by (30,
            // 50), half of the swapped 60×100 size.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getRotatedWidth() {
        if (isSwapped()) {
            return this.bitmap.getHeight();
        }
        return this.bitmap.getWidth();
    }

    public boolean isSwapped() {
        // Integer division: 90, 270 and -90 swap width and height; 0 and 180 do not; 45 gives 0
        // and counts as unswapped.
        return (rotation / 90) % 2 != 0;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
