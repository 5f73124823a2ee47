/*
 * Holds one collage cell's layout shape and its loaded photo, sized from the cell's percentage
 * extent of the collage.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lanlavo.collage.activities.ParentActivity;

/**
 * One cell of a grid collage layout (CollageController.layers): its shape in the layout (stroke,
 * percent of the collage) and the photo bitmap made for it.
 */
public class DoodleItem {
    public Stroke stroke;
    public Bitmap bitmap;
    /** Size of the collage the bitmap was made for, in pixels. */
    public int width;
    public int height;

    /**
     * Loads the photo of item for this cell of a width x height collage (decoded with the
     * rotation its file carries, filtered through BitmapCache). shape is the collage's shape index.
     */
    public Bitmap createBitmap(ParentActivity activity, CollageItem item, int width, int height, int shape) {
        // The collage size is recorded before loading, so it stays set even if loading yields no
        // bitmap.
        this.width = width;
        this.height = height;
        // The extents are percentages: in a 1000-pixel-wide collage, maxX 50 gives a 500-pixel
        // cell. The max with 1 keeps the size positive for tiny cells.
        int cellWidth = Math.max(1, Math.round(width * stroke.maxX / 100));
        int cellHeight = Math.max(1, Math.round(height * stroke.maxY / 100));
        bitmap = BitmapCache.getInstance(activity).loadBitmap(activity, item, cellWidth, cellHeight, false);
        return bitmap;
    }

    /** Drops the bitmap; BitmapCache keeps and recycles the ones it loaded. */
    public void release() {
        bitmap = null;
    }
}
