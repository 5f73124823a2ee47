/*
 * Creates one stream decoder and wraps it in the file decoder, so files decode through the same
 * stream path, and the stream decoder and resource encoder share the given buffer pool. Each
 * getter returns the instance built in the constructor rather than a new one.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

/**
 * Provides the decoders and encoders used to load {@link BitmapResource} data from streams and
 * files.
 */
public class ImageLoaderSet implements ImageLoaderFactory<InputStream, BitmapResource> {
  private final StreamResourceDecoder streamDecoder;
  private final FileResourceDecoder<BitmapResource> fileDecoder;
  private final ResourceEncoderImpl resourceEncoder;
  private final SourceEncoderImpl sourceEncoder;

  public ImageLoaderSet(Context context, BufferPool bufferPool) {
    streamDecoder = new StreamResourceDecoder(context, bufferPool);
    fileDecoder = new FileResourceDecoder<>(streamDecoder);
    resourceEncoder = new ResourceEncoderImpl(bufferPool);
    sourceEncoder = new SourceEncoderImpl();
  }

  @Override
  public SourceEncoder<InputStream> getSourceEncoder() {
    return sourceEncoder;
  }

  @Override
  public ResourceEncoder<BitmapResource> getResourceEncoder() {
    return resourceEncoder;
  }

  @Override
  public ResourceDecoder<InputStream, BitmapResource> getStreamDecoder() {
    return streamDecoder;
  }

  @Override
  public ResourceDecoder<File, BitmapResource> getFileDecoder() {
    return fileDecoder;
  }
}
