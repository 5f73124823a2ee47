/*
 * Converts the edit state's collage layers to and from JSON with a Gson the caller supplies.
 * serializeImages writes an empty JSON array when there are no layers. restoreImages replaces the
 * state's layers and returns true, or returns false without touching the state when the element is
 * missing or JSON null.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class CollageStateSerializer extends BaseCodec {

    public static String serializeImages(Gson serializer, EditState state) {
        CollageItem[] layers = state.getLayers();
        if (layers == null || layers.length == 0) {
            return serializer.toJson(new CollageItem[0]);
        }
        return serializer.toJson(layers);
    }

    public static boolean restoreImages(Context context, JsonElement asset, Gson serializer, EditState state) {
        if (asset == null || asset.isJsonNull()) {
            return false;
        }
        CollageItem[] photos = serializer.fromJson(asset, CollageItem[].class);
        state.setLayers(photos);
        return true;
    }

}
