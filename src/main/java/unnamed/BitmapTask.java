/*
 * Describes one decode request: decodeBitmap loads the item's path at the stored size, applies
 * EXIF rotation, and keeps the result so that recycleBitmap can free it later.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapTask {
    protected int height;
    protected int width;
    protected CollageItem key;
    protected String cacheKey;
    protected Bitmap bitmap;

    public BitmapTask(int width, int height, CollageItem key) {
        this.width = width;
        this.height = height;
        this.key = key;
        this.cacheKey = key.getPath();
    }

    protected Bitmap decodeBitmap() {
        Bitmap bm = CollageBitmapLoader.getInstance().loadFromPath(cacheKey, width, height);
        return bitmap = ImageUtils.rotateByExif(bm, cacheKey);
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
