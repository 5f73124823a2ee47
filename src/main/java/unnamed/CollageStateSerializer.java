package unnamed;

import android.content.Context;

public class CollageStateSerializer extends BaseCodec {

    public static String serializeImages(ItemSerializer serializer, EditState state) {
        CollageItem[] layers = state.getLayers();
        // Null and empty layers both serialize as an empty array.
        if (layers == null || layers.length == 0) {
            return serializer.serialize(new CollageItem[0]);
        }
        return serializer.serialize(layers);
    }

    public static boolean restoreImages(Context context, ItemReference asset, ItemSerializer serializer, EditState state) {
        // Returns false and leaves state untouched when the asset is absent. Otherwise the layers
        // are replaced.
        if (asset == null || !asset.isPresent()) {
            return false;
        }
        CollageItem[] photos = serializer.deserialize(asset.getData(), CollageItem[].class);
        state.setLayers(photos);
        return true;
    }

}
