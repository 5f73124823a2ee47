/*
 * A cache entry holding a named byte payload and a MIME type. openStream exposes the raw bytes.
 * buildResponse gzip-compresses them into a NetModels envelope payload that carries the name but
 * not the MIME type. Both return null for a null or empty payload, and buildResponse also returns
 * null when compression throws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class GzipPayload implements CacheEntry {

  private final String name;
  private final String mimeType;
  private final byte[] payload;

  GzipPayload(String name, String mimeType, byte[] payload) {
    this.name = name;
    this.mimeType = mimeType;
    this.payload = payload;
  }

  private byte[] compressPayload() {
    if (isPayloadEmpty()) {
      return null;
    }
    try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream)) {
      gzipStream.write(this.payload);
      // finish writes the gzip trailer into byteStream; without it toByteArray would return
      // truncated output. try-with-resources then closes both streams after the bytes have been
      // copied.
      gzipStream.finish();
      return byteStream.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }

  private boolean isPayloadEmpty() {
    return (this.payload == null) || (this.payload.length == 0);
  }

  @Override
  public String getMimeType() {
    return this.mimeType;
  }

  @Override
  public InputStream openStream() {
    // Each call wraps the same array in a new stream, so every returned stream starts at byte 0.
    return isPayloadEmpty() ? null : new ByteArrayInputStream(this.payload);
  }

  @Override
  public NetModels.Envelope.Payload buildResponse() {
    byte[] compressed = compressPayload();
    if (compressed == null) {
      return null;
    }
    NetModels.Envelope.Payload.Builder builder = NetModels.Envelope.Payload.newBuilder();
    builder.setPayload(compressed);
    builder.setName(this.name);
    return builder.build();
  }
}
