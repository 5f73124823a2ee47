/*
 * Static byte helpers: comparing ranges of two arrays, checking an offset and count against a
 * size, reversing the byte order of ints and shorts, and rethrowing any Throwable without
 * declaring it.
 */
package unnamed;

import java.nio.charset.Charset;

final class ByteUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * There are no bounds checks, so an out-of-range offset throws ArrayIndexOutOfBoundsException,
     * and a byteCount of zero or less returns true.
     */
    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // The OR is negative when either value is negative, and size - offset < byteCount avoids
        // the overflow that offset + byteCount could hit.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format(
                    "size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /** Reverses the order of bytes in {@code i}. */
    public static int reverseInt(int i) {
        // For example, 0x11223344 becomes 0x44332211; the unsigned shifts keep the top byte from
        // sign-extending.
        return ((i & 0xff) << 24)
                | ((i & 0xff00) << 8)
                | ((i & 0xff0000) >>> 8)
                | ((i & 0xff000000) >>> 24);
    }

    /** Reverses the order of bytes in {@code s}. */
    public static short reverseShort(short s) {
        // Masking to 0xffff stops a negative short from sign-extending into the upper bits.
        int i = s & 0xffff;
        return (short) (((i & 0xff) << 8) | ((i & 0xff00) >>> 8));
    }
    public static void sneakyThrow(Throwable t) {
        // T is inferred as RuntimeException, so callers need no throws clause; the cast is erased,
        // so t itself is thrown.
        ByteUtils.<RuntimeException>throwUnchecked(t);
    }
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
        throw (T)t;
    }
}
