/*
 * Implements BitmapPool without storing anything: both lookups return null, containsBitmap is
 * always false, and the trim and clear calls do nothing.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoopBitmapPool implements BitmapPool {

    @Override
    public boolean containsBitmap(@NonNull Bitmap bitmap) {
        return false;
    }

    @Override
    @Nullable
    public Bitmap getBitmap(int width, int height, @NonNull Bitmap.Config config) {
        // Null here tells the caller there is no pooled match, so it must allocate the bitmap
        // itself.
        return null;
    }

    @Override
    public void trimMemory(int level) {
        // Do nothing.
    }

    @Override
    public void clearMemory() {
        // Do nothing.
    }

    @Nullable
    @Override
    public Bitmap getDirtyBitmap(int width, int height, @NonNull Bitmap.Config config) {
        // The dirty variant misses in the same way.
        return null;
    }
}
