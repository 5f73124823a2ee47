/*
 * Thin adapter that hands every bitmap to its FilterProcessor; the context and the forDisplay flag
 * leave the result unchanged, so display calls and save calls get the same processing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a configured FilterProcessor to bitmaps for FilterFactory. The result may be the source
 * itself when nothing is applied.
 */
public class FilterWrapper {
    private final FilterProcessor processor;

    public FilterWrapper(Context context, FilterProcessor processor) {
        this.processor = processor;
    }

    public Bitmap process(Bitmap source, boolean forDisplay) {
        // Returns whatever applyFilter returns, including the unchanged source, or null for a null
        // input.
        return processor.applyFilter(source);
    }
}
