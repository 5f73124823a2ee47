/*
 * Loads the photo-v1 native library when the class initializes, ignoring load failure, and
 * declares two static native methods over a byte array, dimensions and int handles.
 */
package com.lanlavo.image.photolib;

/**
 * JNI to native code
 */
public class PhotoLibV1 {
  static {
    try {
      System.loadLibrary("photo-v1");
    } catch (UnsatisfiedLinkError e) {
      // Ignore here
    }
  }

  public static native void filterBitmap1(byte[] result, int width, int height, int[] handles);
  public static native void filterBitmap2(byte[] result, int width, int height, int[] handles);
}
