package unnamed;

import java.io.File;

/**
 * Entries are addressed by CacheKey: reads go through getCacheFile, writes through an
 * EntryAcceptor that receives the entry's file.
 */
public interface DiskCache {

  /**
   * Returns the File for {@code key}.
   *
   * @param key The key to check.
   */
  File getCacheFile(CacheKey key);

  /**
   * A callback that is given a File and returns a boolean result.
   */
  interface EntryAcceptor {
    boolean accept(File file);
  }

  /**
   * Writes the entry for {@code key} through {@code acceptor}.
   *
   * @param key The {@link CacheKey} to use as a cache key.
   * @param acceptor Will be called with the file for the entry.
   */
  void write(CacheKey key, EntryAcceptor acceptor);

  /**
   * Removes the given key from the cache.
   */
  void evict(CacheKey key);

  interface Factory {
    DiskCache build();
  }
}
