package unnamed;

/**
 * Tag type of TagSetProvider.
 */
public interface Tag {
}
