/*
 * Wraps another DataProvider and lets single parts be overridden. Each getter returns the local
 * decoder, encoder or transcoder when one is set, and otherwise asks the parent, so a field left
 * null falls through. The model loader always comes from the parent. Only the source decoder and
 * source encoder have setters. clone lets a copy be changed without touching the original's
 * fields.
 */
package unnamed;

import java.io.File;

/**
 * A LoadProvider that can be constructed from another; decoders and encoders set here
 * take precedence over the parent's.
 */
public class LoadProvider<A, T, Z, R> implements DataProvider<A, T, Z, R>, Cloneable {
   /**
    * Asked for every part not set here, so it must not be null.
    */
   private final DataProvider<A, T, Z, R> parent;
   private ResourceDecoder<File, Z> fileDecoder;
   private ResourceDecoder<T, Z> sourceDecoder;
   private ResourceEncoder<Z> encoder;
   private Transformer<Z, R> transcoder;
   private SourceEncoder<T> sourceEncoder;

   public LoadProvider(DataProvider<A, T, Z, R> other) {
      parent = other;
   }

   @Override
   public SourceEncoder<T> getSourceEncoder() {
      return sourceEncoder != null ? sourceEncoder : parent.getSourceEncoder();
   }

   @Override
   public Transformer<Z, R> getTranscoder() {
      return transcoder != null ? transcoder : parent.getTranscoder();
   }

   @Override
   public ResourceEncoder<Z> getEncoder() {
      return encoder != null ? encoder : parent.getEncoder();
   }

   @Override
   public ResourceDecoder<T, Z> getSourceDecoder() {
      return sourceDecoder != null ? sourceDecoder : parent.getSourceDecoder();
   }

   @Override
   public ResourceDecoder<File, Z> getFileDecoder() {
      return fileDecoder != null ? fileDecoder : parent.getFileDecoder();
   }

   @Override
   public ModelLoader<A, T> getModelLoader() {
      return parent.getModelLoader();
   }

   @SuppressWarnings("unchecked")
   @Override
   public LoadProvider<A, T, Z, R> clone() {
      try {
         // Object.clone makes a shallow copy, so the clone shares the same parent and the same
         // decoder and encoder objects.
         return (LoadProvider) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }


   public void setSourceDecoder(ResourceDecoder<T, Z> decoder) {
      sourceDecoder = decoder;
   }

   public void setSourceEncoder(SourceEncoder<T> encoder) {
      sourceEncoder = encoder;
   }
}
