package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ModeSessionUtil {

    /**
     * Serializes the current tempIndex as "mode" together with the current time in milliseconds.
     */
    public static String buildModeParams(ItemSerializer serializer, EditState settings) {
        Map<String, Object> data = new HashMap<>();
        data.put("mode", ResourceConfig.tempIndex);
        data.put("time", System.currentTimeMillis());
        return serializer.serialize(data);
    }

    public static boolean restoreModeFromResult(Context context, ItemReference itemRef,
                                                 ItemSerializer serializer, EditState settings) {
        // A null or invalid reference leaves tempIndex unchanged and returns false.
        if (itemRef != null && itemRef.isValid()) {
            ResourceConfig.tempIndex = itemRef.getObject().get("mode").getAsInt();
            return true;
        }
        return false;
    }
}
