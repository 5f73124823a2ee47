/*
 * Converts a TransformableItem's geometry to and from short keyed entries: toMap writes bounds,
 * mapped points, rotation, translation, scaleX, canvas and box sizes, and the 9 values of
 * baseMatrix under keys "ba" through "bk", and fromMap reads the same eleven keys back into an
 * item. Both key lists must stay identical for a round trip.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

public class TransformableItemSerializer extends BaseCodec {
    public static boolean fromMap(JsonObject jObj, Gson cc, TransformableItem item) {
        item.bounds = cc.fromJson(jObj.get("ba"), float[].class);
        item.mappedPoints = cc.fromJson(jObj.get("bb"), float[].class);
        // Each numeric key must be present: a missing one makes jObj.get return null, and
        // getAsFloat or getAsInt on it throws NullPointerException.
        item.rotation = jObj.get("bc").getAsFloat();
        item.translateX = jObj.get("bd").getAsFloat();
        item.translateY = jObj.get("be").getAsFloat();
        item.scaleX = jObj.get("bf").getAsFloat();
        item.canvasWidth = jObj.get("bg").getAsInt();
        item.canvasHeight = jObj.get("bh").getAsInt();
        item.boxWidth = jObj.get("bi").getAsInt();
        item.boxHeight = jObj.get("bj").getAsInt();
        float[] m = cc.fromJson(jObj.get("bk"), float[].class);
        // Expects the 9 values that toMap stores under "bk".
        item.baseMatrix.setValues(m);
        return true;
    }

    public static Map<String, Object> toMap(Map<String, Object> map, TransformableItem item) {
        // The item's arrays go into the map by reference, so later edits to them show in the map.
        map.put("ba", item.bounds);
        map.put("bb", item.mappedPoints);
        map.put("bc", item.rotation);
        map.put("bd", item.translateX);
        map.put("be", item.translateY);
        map.put("bf", item.scaleX);
        map.put("bg", item.canvasWidth);
        map.put("bh", item.canvasHeight);
        map.put("bi", item.boxWidth);
        map.put("bj", item.boxHeight);
        float[] m = new float[9];
        item.baseMatrix.getValues(m);
        map.put("bk", m);
        return map;
    }
}
