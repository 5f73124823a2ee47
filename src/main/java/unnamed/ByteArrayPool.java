/*
 * Process-wide pool of fixed 64 KiB byte buffers. acquire hands out a pooled buffer or allocates a
 * new one, and release takes back buffers of exactly that size while fewer than 32 are held. Every
 * access to the queue is synchronized on the queue itself.
 */
package unnamed;

import android.util.Log;

import java.util.Queue;

public final class ByteArrayPool {

    private static final int KEY_POOL_SIZE_BYTES = 64 * 1024;
    private static final int MAX_DUPLICATE_ENTRIES = 32;
    private static final String TAG = "ByteArrayPool";
    private static final ByteArrayPool instance = new ByteArrayPool();

    private final Queue<byte[]> buffers = CoreUtils.createQueue(0);

    private ByteArrayPool() {

    }

    /**
     * The singleton instance of the {@link ByteArrayPool}.
     */
    public static ByteArrayPool getInstance() {
        return instance;
    }

    public byte[] acquire() {
        byte[] result;

        synchronized (buffers) {
            result = buffers.poll();
        }
        if (result == null) {
            result = new byte[KEY_POOL_SIZE_BYTES];
            Log.isLoggable(TAG, Log.DEBUG);
        }

        return result;
    }

    public boolean release(byte[] buffer) {
        // Buffers of the wrong size are refused, so each pooled buffer matches the size acquire
        // promises.
        if (buffer.length != KEY_POOL_SIZE_BYTES) {
            return false;
        }

        synchronized (buffers) {
            // Once 32 buffers are held, further buffers are dropped and release returns false.
            if (buffers.size() < MAX_DUPLICATE_ENTRIES) {
                buffers.offer(buffer);
                return true;
            }
        }

        return false;
    }
}
