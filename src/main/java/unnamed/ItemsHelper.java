/*
 * Converts the preview layers of an EditState to and from JSON with Gson. joinItemNames always
 * yields an array, empty when there are no layers; applyStoredItems ignores null or JSON-null
 * input and returns whether layers were replaced.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class ItemsHelper extends BaseCodec {
    public static String joinItemNames(Gson serializer, EditState state) {
        CollageItem[] items = state.getPreviewLayers();
        if (items == null || items.length == 0) {
            return serializer.toJson(new CollageItem[0]);
        }
        return serializer.toJson(items);
    }

    public static boolean applyStoredItems(Context ctx, JsonElement ref, Gson serializer, EditState state) {
        if (ref == null || ref.isJsonNull()) {
            return false;
        }
        state.setPreviewLayers(serializer.fromJson(ref, CollageItem[].class));
        return true;
    }
}
