package unnamed;

/**
 * Common base of the draft codecs, which only have static methods.
 */
public class BaseCodec {
}
