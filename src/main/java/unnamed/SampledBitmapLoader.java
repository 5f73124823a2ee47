/*
 * Loads a photo file as a bitmap scaled toward minimum target dimensions and turned upright by its
 * EXIF orientation. loadBitmap calls decodeSampled, which reads the bounds, picks an inSampleSize
 * with calcSampleSize and decodes, retrying once at double the sample after a failure. The result
 * then goes through ImageUtils.rotateByExif. Errors are swallowed throughout, so callers only ever
 * get a bitmap or null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SampledBitmapLoader {
	private static SampledBitmapLoader instance;

	private SampledBitmapLoader() {
	}

	/**
	 * Created lazily under the class lock.
	 */
	public static synchronized SampledBitmapLoader getInstance() {
		if (instance == null) {
			instance = new SampledBitmapLoader();
		}
		return instance;
	}

	/**
	 * 计算缩放比例
	 */
	private static int calcSampleSize(BitmapFactory.Options opts,
			int minTargetW, int minTargetH) {
		int imgW = opts.outWidth;
		int imgH = opts.outHeight;
		int sampleSize = 1;

		// Integer math; e.g. 4000x3000 with targets 1000x1000 gives 750 < 1000, so the height
		// branch wins and the result is 3000 / 1000 = 3.
		boolean tooSmallH = imgH * minTargetH / imgW < minTargetW;
		boolean tooSmallW = imgW * minTargetW / imgH < minTargetH;

		// When only tooSmallW is set, the width is divided by the target height; when only
		// tooSmallH is set, the height is divided by the target width; otherwise, including when
		// both are set, the width is divided by the target height. With 1000x1000 targets, a
		// 3000x3000 photo sets neither flag and gets sample 3.
		int raw = !tooSmallH && tooSmallW
				? imgW / minTargetH
				: (tooSmallH && !tooSmallW ? imgH / minTargetW : imgW / minTargetH);

		raw = (int) Math.floor(raw);
		// Negative results become 1; BitmapFactory treats any sample size of 1 or less as 1.
		return raw < 0 ? sampleSize : raw;
	}

	/**
	 * 从文件解码缩放后的 Bitmap
	 */
	private Bitmap decodeSampled(String path, int minW, int minH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bmp = null;

		try {
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;

			// Bounds-only pass: outWidth or outHeight of -1 means the file could not be decoded.
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth == -1 || opts.outHeight == -1) {
				return null;
			}

			// The bounds pass has left outWidth and outHeight set, and calcSampleSize reads them.
			opts.inSampleSize = calcSampleSize(opts, minW, minH);
			opts.inJustDecodeBounds = false;
			// inScaled false keeps density scaling off, so the sample size alone decides the
			// output size.
			opts.inDither = false;
			opts.inScaled = false;

			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			// ignore
		} catch (Exception e) {
			// ignore
		}

		if (bmp == null) {
			// A failed decode is retried once at double the sample size, i.e. a quarter of the
			// pixels.
			opts.inSampleSize *= 2;
			try {
				bmp = BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			} catch (Exception e) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}

		return bmp;
	}

	public Bitmap loadBitmap(Context ctx, String path, int minW, int minH) {
		Bitmap bmp = null;
		try {
			// Null here means the file could not be read or both decode attempts failed.
			bmp = decodeSampled(path, minW, minH);
			if (bmp == null) {
				return null;
			}
		} catch (OutOfMemoryError e) {
			// ignore
		} catch (Exception e) {
			// ignore
		}

		Bitmap result = null;
		try {
			if (bmp != null) {
				// On a rotation error the decoded bitmap is recycled and null is returned.
				result = ImageUtils.rotateByExif(bmp, path);
			}
		} catch (OutOfMemoryError e) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (Exception e) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}

		// Null when the rotation failed; otherwise the bitmap returned by rotateByExif.
		return result;
	}
}
