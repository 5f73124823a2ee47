package unnamed;

import com.bumptech.glide.load.Key;

import java.io.File;

/**
 * Entries are addressed by Key: reads go through getCacheFile, writes through an
 * EntryAcceptor that receives the entry's file.
 */
public interface DiskCache {

  /**
   * Returns the File for {@code key}.
   *
   * @param key The key to check.
   */
  File getCacheFile(Key key);

  /**
   * A callback that is given a File and returns a boolean result.
   */
  interface EntryAcceptor {
    boolean accept(File file);
  }

  /**
   * Writes the entry for {@code key} through {@code acceptor}.
   *
   * @param key The {@link Key} to use as a cache key.
   * @param acceptor Will be called with the file for the entry.
   */
  void write(Key key, EntryAcceptor acceptor);

  /**
   * Removes the given key from the cache.
   */
  void evict(Key key);

  interface Factory {
    DiskCache build();
  }
}
