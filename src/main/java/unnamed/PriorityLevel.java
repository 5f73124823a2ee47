package unnamed;

/** Priority level */
public enum PriorityLevel {
  /**
   * Declaration order fixes ordinal values, so reordering changes ordinal() results.
   */
  DEFAULT,
  VERY_LOW,
  HIGHEST
}
