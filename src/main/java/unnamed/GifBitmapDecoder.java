/*
 * Decodes an image source into a result that holds either an animated GIF or a plain bitmap. If
 * the source has a stream, the stream is buffered with a pooled byte array and its header is
 * peeked. Sources reported as GIF go through the GIF decoder first. A null from that step falls
 * back to the bitmap decoder. A GIF with a single frame is turned into a bitmap resource, so only
 * images with more than one frame come out as animations.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

public class GifBitmapDecoder implements ResourceDecoder<ImageSource, GifBitmapResult> {

    /**
     * Shared default helpers used by the public constructor; the package-level constructor can
     * inject others in their place.
     */
    private static final HeaderParserWrapper DEFAULT_PARSER = new HeaderParserWrapper();
    private static final BufferedStreamFactory DEFAULT_STREAM_FACTORY = new BufferedStreamFactory();

    static class HeaderParserWrapper {
        public ImageHeaderParser.ImageType getImageType(InputStream is) throws IOException {
            return new ImageHeaderParser(is).getType();
        }
    }

    static class BufferedStreamFactory {
        public InputStream wrap(InputStream is, byte[] buffer) {
            return new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(is, buffer);
        }
    }

    private String id;
    private final ResourceDecoder<ImageSource, Bitmap> bitmapDecoder;
    private final ResourceDecoder<InputStream, GifImage> gifDecoder;
    private final BitmapPool bitmapPool;
    private final HeaderParserWrapper parserWrapper;
    private final BufferedStreamFactory streamFactory;

    public GifBitmapDecoder(ResourceDecoder<ImageSource, Bitmap> bitmapDecoder,
                            ResourceDecoder<InputStream, GifImage> gifDecoder, BitmapPool bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, DEFAULT_PARSER, DEFAULT_STREAM_FACTORY);
    }

    GifBitmapDecoder(ResourceDecoder<ImageSource, Bitmap> bitmapDecoder,
                     ResourceDecoder<InputStream, GifImage> gifDecoder,
                     BitmapPool bitmapPool, HeaderParserWrapper parserWrapper,
                     BufferedStreamFactory streamFactory) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
        this.parserWrapper = parserWrapper;
        this.streamFactory = streamFactory;
    }

    @Override
    public DecodedResource<GifBitmapResult> decode(ImageSource source, int width, int height)
            throws IOException {
        // The buffer is borrowed from a shared pool for each call and given back in finally, even
        // when decoding throws.
        final ByteArrayPool pool = ByteArrayPool.getInstance();
        final byte[] tempBytes = pool.acquire();
        final GifBitmapResult wrapper;
        try {
            wrapper = decode(source, width, height, tempBytes);
        } finally {
            pool.release(tempBytes);
        }
        // A null inner result is passed up as null rather than wrapped.
        return wrapper != null ? new ResourceWrapper<>(wrapper) : null;
    }

    private GifBitmapResult decode(ImageSource source, int width, int height, byte[] bytes)
            throws IOException {
        final GifBitmapResult result;
        // Without a stream there is no header to check, so the source goes straight to the bitmap
        // decoder.
        if (source.getStream() != null) {
            result = decodeStreamType(source, width, height, bytes);
        } else {
            result = decodeBitmap(source, width, height);
        }
        return result;
    }

    @SuppressWarnings("resource")
    private GifBitmapResult decodeStreamType(ImageSource source, int width, int height, byte[] bytes)
            throws IOException {
        final InputStream bis = streamFactory.wrap(source.getStream(), bytes);
        // The mark lets reset rewind to the first byte after the header is read, as long as the
        // header read stays within 2048 bytes.
        bis.mark(2048);
        final ImageHeaderParser.ImageType type = parserWrapper.getImageType(bis);
        bis.reset();

        final GifBitmapResult result;
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = decodeGif(bis, width, height);
        } else {
            result = null;
        }

        // Decoding the gif may fail even if the type matches.
        return result == null
                ? decodeBitmap(new ImageSource(bis, source.getTag()), width, height)
                : result;
    }

    private GifBitmapResult decodeBitmap(ImageSource source, int width, int height)
            throws IOException {
        final DecodedResource<Bitmap> bitmapResource = bitmapDecoder.decode(source, width, height);
        return bitmapResource != null ? new GifBitmapResult(bitmapResource, null) : null;
    }

    private GifBitmapResult decodeGif(InputStream source, int width, int height) throws IOException {

        // Decode the gif using the provided gif decoder
        final GifBitmapResult result;
        final DecodedResource<GifImage> gifResource = gifDecoder.decode(source, width, height);
        if (gifResource != null) {
            final GifImage gif = gifResource.get();

            // More than one frame keeps the GIF resource, for example three frames; one frame is
            // unwrapped into a bitmap tied to the bitmap pool.
            if (gif.getFrameCount() > 1) {
                result = new GifBitmapResult(null, gifResource);
            } else {
                final Bitmap firstFrame = gif.getFirstFrame();
                // A single frame is handled as a plain bitmap
                final DecodedResource<Bitmap> bitmapResource =
                        new com.bumptech.glide.load.resource.bitmap.BitmapResource(firstFrame, bitmapPool);
                // wrap it with new GifBitmapResult
                result = new GifBitmapResult(bitmapResource, null);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Built on first use by joining the GIF decoder's id and then the bitmap decoder's id, and
     * cached after that.
     */
    @Override
    public String getId() {
        if (id == null) {
            id = gifDecoder.getId() + bitmapDecoder.getId();
        }
        return id;
    }
}
