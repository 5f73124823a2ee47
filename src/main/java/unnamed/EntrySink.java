package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Stores and loads lists of {@link TraceEntry} by {@link TraceKey}.
 */
public interface EntrySink {
  /**
   * Stores the given {@code entries} for {@code traceKey}.
   *
   * @param traceKey The trace key that all the entries are associated with.
   * @param entries A list of entries associated with the given {@code traceKey}.
   */
  void publish(TraceKey traceKey, List<TraceEntry> entries);

  /**
   * Returns the list of {@link TraceEntry} stored in this {@link EntrySink} for
   * {@code traceKey}.
   *
   * @param traceKey The trace key that all the entries are associated with.
   */
  List<TraceEntry> loadEntries(TraceKey traceKey);

  /**
   * An {@link EntrySink} that stores nothing and always loads an empty list.
   */
  EntrySink NO_OP = new EntrySink() {
    // Entries given here are discarded, so a later loadEntries for the same key still returns an
    // empty list.
    @Override
    public void publish(TraceKey traceKey, List<TraceEntry> entries) {
      // Intentional no-op.
    }

    @Override
    public List<TraceEntry> loadEntries(TraceKey traceKey) {
      // The returned list is immutable; callers must not add to it.
      return Collections.emptyList();
    }
  };
}
