package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An InputStream that holds onto an expected length for the data it's about to read. */
public final class LengthLimitedInputStream extends FilterInputStream {
    private final long expectedLength;
    private int bytesRead;

    LengthLimitedInputStream(InputStream in, long length) {
        super(in);
        expectedLength = length;
    }

    /** Wraps the given {@link InputStream} with the expected length. */
    public static InputStream wrapWithLength(InputStream in, long length) {
        return new LengthLimitedInputStream(in, length);
    }

    /**
     * EOF before expectedLength bytes is an error. For example, expecting 100, reading 60 and then
     * hitting EOF throws. EOF after that passes -1 through.
     */
    private int validateRead(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else {
            if (expectedLength - bytesRead > 0) {
                // The read was EOF while we were trying to read some some bytes.
                throw new IOException(
                        "Failed to read all expected data"
                                + ", expected: " + expectedLength
                                + ", but read: " + bytesRead);
            }
        }
        return read;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the wrapped stream offers. For
        // example, 100 expected, 40 read and 10 available gives 60.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        validateRead(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument read so the count is updated there.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return validateRead(super.read(buffer, byteOffset, byteCount));
    }
}
