package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

/**
 * Bitmap, threading and hex helpers.
 */
public final class CoreUtils {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  /**
   * Shared by every toHexString call, which locks on it; 64 characters hold exactly 32 bytes.
   */
  private static final char[] TEMP_HEX_BUFFER = new char[64];

  public static void assertMainThread() {
    if (!isOnMainThread()) {
      throw new IllegalArgumentException("You must call this method on the main thread");
    }
  }

  /**
   * bytes must hold exactly hex.length / 2 entries, since the whole array becomes the returned
   * String.
   */
  private static String encodeHex(byte[] bytes, char[] hex) {
    for (int index = 0; index < bytes.length; index++) {
      // Masking removes sign extension: byte -1 becomes 255, written as "ff".
      int unsignedByte = bytes[index] & 0xFF;
      hex[index * 2] = HEX_DIGITS[unsignedByte >>> 4];
      hex[(index * 2) + 1] = HEX_DIGITS[unsignedByte & 0x0F];
    }
    return new String(hex);
  }

  public static <T> Queue<T> createQueue(int size) {
    return new ArrayDeque<>(size);
  }

  public static int getBitmapSize(int width, int height, Bitmap.Config config) {
    // For example 100 x 50 at ARGB_8888 gives 100 * 50 * 4 = 20000 bytes.
    return width * height * getBytesPerPixel(config);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static int getBitmapAllocationSize(Bitmap bitmap) {
    // getAllocationByteCount exists only from KITKAT; older releases, or a NullPointerException,
    // fall back to height times row bytes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        return bitmap.getAllocationByteCount();
      } catch (NullPointerException npe) {
        // Falls back to the size computed from the row bytes.
      }
    }
    return bitmap.getHeight() * bitmap.getRowBytes();
  }

  private static int getBytesPerPixel(Bitmap.Config config) {
    // A null config is sized as ARGB_8888, 4 bytes per pixel.
    if (config == null) {
      config = Bitmap.Config.ARGB_8888;
    }

    int bytesPerPixel;
    switch (config) {
      case ALPHA_8:
        bytesPerPixel = 1;
        break;
      case RGB_565:
      case ARGB_4444:
        bytesPerPixel = 2;
        break;
      default:
        bytesPerPixel = 4;
        break;
    }
    return bytesPerPixel;
  }


  public static <T> List<T> copyToList(Collection<T> c) {
    List<T> result = new ArrayList<>(c.size());
    for (T item : c) {
      result.add(item);
    }
    return result;
  }

  public static boolean isNotOnMainThread() {
    return !isOnMainThread();
  }

  /**
   * Returns true if the current thread is the main thread, false if is a background thread.
   */
  public static boolean isOnMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  private static boolean isValidDimension(int dimen) {
    // Integer.MIN_VALUE is accepted alongside positive sizes; zero and other negatives are
    // rejected.
    return dimen > 0 || dimen == Integer.MIN_VALUE;
  }

  public static boolean areValidDimensions(int width, int height) {
    return isValidDimension(width) && isValidDimension(height);
  }

  /**
   * Returns a hex string for the given bytes, written into a shared 64-character buffer for 32
   * bytes and into a buffer of matching size otherwise.
   *
   * @param bytes The bytes to convert to a hex string.
   */
  public static String toHexString(byte[] bytes) {
    // Each byte takes two characters in a hexadecimal representation.
    synchronized (TEMP_HEX_BUFFER) {
      char[] hex = bytes.length * 2 == TEMP_HEX_BUFFER.length
          ? TEMP_HEX_BUFFER : new char[bytes.length * 2];
      return encodeHex(bytes, hex);
    }
  }


}
