package unnamed;

import javax.annotation.Nullable;

/**
 * Tracks resource entries and the keys that refer to them.
 */
public interface ResourceTracker {
  void clearAll();

  void addObserver(ResourceObserver observer);

  void removeEntry(ResourceKey key);

  @Nullable
  SourceHolder getEntry(EntryKey key);

  /**
   * Both lookups can return null, so callers must check the result before using it.
   */
  @Nullable
  EntryKey findKey(ResourceKey key);

  void replaceKey(EntryKey previous, EntryKey latest);
}
