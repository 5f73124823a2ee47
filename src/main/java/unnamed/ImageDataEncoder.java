/*
 * Encodes an ImageVideoWrapper by handing it to one of two encoders: the stream encoder when the
 * wrapper has a stream, otherwise the file-descriptor encoder. The id joins both encoders' ids and
 * is built once.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.model.ImageVideoWrapper;

import java.io.InputStream;
import java.io.OutputStream;

public class ImageDataEncoder implements Encoder<ImageVideoWrapper> {
    private final Encoder<InputStream> streamEncoder;
    private final Encoder<ParcelFileDescriptor> fileDescriptorEncoder;
    private String cachedId;

    public ImageDataEncoder(
            Encoder<InputStream> streamEncoder, Encoder<ParcelFileDescriptor> fileDescriptorEncoder) {
        this.streamEncoder = streamEncoder;
        this.fileDescriptorEncoder = fileDescriptorEncoder;
    }

    @Override
    public boolean encode(ImageVideoWrapper data, OutputStream os) {
        // A non-null stream wins even if a file descriptor is also present; the descriptor path is
        // used only when the stream is null.
        if (data.getStream() != null) {
            return streamEncoder.encode(data.getStream(), os);
        } else {
            return fileDescriptorEncoder.encode(data.getFileDescriptor(), os);
        }
    }

    @Override
    public String getId() {
        // Built on first call and reused afterwards, stream id first; for example, ids "a" and "b"
        // give "ab".
        if (cachedId == null) {
            cachedId = streamEncoder.getId() + fileDescriptorEncoder.getId();
        }
        return cachedId;
    }
}
