package unnamed;

import android.content.Context;

public class ItemsHelper extends BaseCodec {
    /**
     * A null or empty layer list is serialized as an empty array, so the serializer never receives
     * null.
     */
    public static String joinItemNames(ItemSerializer serializer, EditState state) {
        CollageItem[] items = state.getPreviewLayers();
        if (items == null || items.length == 0) {
            return serializer.serialize((CollageItem[]) new CollageItem[0]);
        }
        return serializer.serialize(items);
    }

    /**
     * Returns false and leaves the state untouched when there is no stored reference. Otherwise it
     * replaces the preview layers.
     */
    public static boolean applyStoredItems(Context ctx, ItemReference ref, ItemSerializer serializer, EditState state) {
        if (ref == null || !ref.isPresent()) {
            return false;
        }
        state.setPreviewLayers((CollageItem[]) serializer.deserialize(ref.getPayload(), CollageItem[].class));
        return true;
    }
}
