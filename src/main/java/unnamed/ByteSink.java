/*
 * Defines a closeable, flushable destination that takes a byte count from a DataBuffer and exposes
 * its Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface ByteSink extends Closeable, Flushable {
    void write(DataBuffer source, long byteCount);

    void flush() throws IOException;

    Timeout timeout();

    void close();
}
