/*
 * A single eagerly made instance whose shouldKeep is fixed at true, so every caller that asks gets
 * the keep answer.
 */
package unnamed;

/**
 * Whether the save job keeps a photo it has decoded, so the single-photo save can reuse it for
 * the blurred background instead of decoding the file again.
 */
public class SourceBitmapPolicy {
    private static final SourceBitmapPolicy instance = new SourceBitmapPolicy();

    public static SourceBitmapPolicy getInstance() {
        return instance;
    }

    public boolean shouldKeep() {
        return true;
    }
}
