package unnamed;

import android.graphics.Bitmap;

class BitmapPoolAdapter implements FrameDecoder.BitmapSource {
  private final BitmapStore pool;

  public BitmapPoolAdapter(BitmapStore pool) {
    this.pool = pool;
  }

  @Override
  public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
    return pool.get(width, height, config);
  }

  @Override
  public void releaseBitmap(Bitmap bitmap) {
    // A bitmap the pool refuses is recycled at once, so callers must not use it after releasing.
    if (!pool.put(bitmap)) {
      bitmap.recycle();
    }
  }
}
