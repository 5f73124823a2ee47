/*
 * Saves and restores the current mode index (ResourceConfig.tempIndex) through a small JSON map.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class ModeSessionUtil {

    /**
     * Serializes a map holding the mode and the current epoch time in milliseconds.
     */
    public static String buildModeParams(Gson serializer, EditState settings) {
        Map<String, Object> data = new HashMap<>();
        data.put("mode", ResourceConfig.tempIndex);
        data.put("time", System.currentTimeMillis());
        return serializer.toJson(data);
    }

    public static boolean restoreModeFromResult(Context context, JsonElement itemRef,
                                                 Gson serializer, EditState settings) {
        // Returns false on null or JSON null; otherwise the element must be an object with an
        // integer "mode" field.
        if (itemRef != null && !itemRef.isJsonNull()) {
            ResourceConfig.tempIndex = itemRef.getAsJsonObject().get("mode").getAsInt();
            return true;
        }
        return false;
    }
}
