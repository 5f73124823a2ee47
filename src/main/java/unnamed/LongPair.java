package unnamed;

/** Immutable pair of a start and an end value. */
public final class LongPair {
  /** The field number of a getter in the message's wire form. */
  @interface Tagged { int tag(); }

  /** Returns a new {@link Builder}. */
  public static LongPair.Builder newBuilder() {
    return new LongPair.Builder();
  }

  private final long start;

  private final long end;

  /**
   * Package-private, so outside code builds instances through the Builder.
   */
  LongPair(long start, long end) {
    this.start = start;
    this.end = end;
  }

  /** Returns the end of the interval */
  @Tagged(tag = 2)
  public long getEnd() {
    return this.end;
  }

  /** Returns the start of the interval */
  @Tagged(tag = 1)
  public long getStart() {
    return this.start;
  }

  /** A Builder for {@link LongPair}. */
  public static final class Builder {
    Builder() {
    }

    /**
     * Unset fields stay 0, so build() with nothing set yields (0, 0).
     */
    private long start = 0L;

    private long end = 0L;

    /** Set end */
    public LongPair.Builder setEnd(long end) {
      this.end = end;
      return this;
    }

    public LongPair.Builder setStart(long start) {
      this.start = start;
      return this;
    }

    public LongPair build() {
      return new LongPair(this.start, this.end);
    }
  }

  static {
    // Builds one default instance at class load and discards it.
    LongPair.newBuilder().build();
  }
}
