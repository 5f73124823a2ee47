/*
 * Reads optional values from Gson elements, replacing a missing field or a JSON null with a
 * fallback.
 */
package unnamed;

import com.google.gson.JsonElement;

/**
 * Readers of optional draft values.
 */
public class Analytics {

    /**
     * Null when the value is absent.
     */
    public static String parseTag(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Any other element is converted by Gson, which may throw when the element is not a
        // primitive.
        return element.getAsString();
    }

    /**
     * The StickerLayer default 0.26 when the value is absent.
     */
    public static float parseRatio(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return 0.26f;
        }
        return element.getAsFloat();
    }
}
