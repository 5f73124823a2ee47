/*
 * Lets a Glide GifDecoder take frame bitmaps from a BitmapPool, and recycles a released bitmap
 * whenever the pool refuses to take it back.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
  private final BitmapPool pool;

  public BitmapPoolAdapter(BitmapPool pool) {
    this.pool = pool;
  }

  @Override
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    return pool.get(width, height, config);
  }

  @Override
  public void release(Bitmap bitmap) {
    if (!pool.put(bitmap)) {
      bitmap.recycle();
    }
  }
}
