/*
 * A process-wide holder created eagerly. The view calls bindItemLists when it is built, and
 * readers call getItems after that.
 */
package unnamed;

import java.util.List;

/**
 * The item lists of the editor's PhotoView (photos, texts, stickers), bound when the view is
 * made, so the draft codecs can reach them.
 */
public class LayerRegistry {
    private static final LayerRegistry instance = new LayerRegistry();
    private List<TransformableItem> decoItems;

    public static LayerRegistry getInstance() {
        return instance;
    }

    public void bindItemLists(List<TransformableItem> picItems, List<TransformableItem> textItems, List<TransformableItem> decoItems) {
        this.decoItems = decoItems;
    }

    /**
     * The stickers.
     */
    public List<TransformableItem> getItems() {
        // Null until bindItemLists runs; after that, the very list the view passed in.
        return decoItems;
    }
}
