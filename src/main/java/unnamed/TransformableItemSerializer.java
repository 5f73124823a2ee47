package unnamed;

import java.util.Map;

public class TransformableItemSerializer extends BaseCodec {
    /**
     * Keys must match those written by toMap. Only scaleX is restored, so scaleY and the other
     * fields keep their current values. "bk" must hold at least nine values for setValues.
     */
    public static boolean fromMap(JsonObject jObj, ItemSerializer cc, TransformableItem item) {
        item.bounds = cc.deserialize(jObj.get("ba"), float[].class);
        item.mappedPoints = cc.deserialize(jObj.get("bb"), float[].class);
        item.rotation = jObj.get("bc").asFloat();
        item.translateX = jObj.get("bd").asFloat();
        item.translateY = jObj.get("be").asFloat();
        item.scaleX = jObj.get("bf").asFloat();
        item.bgColor = jObj.get("bg").asInt();
        item.fgColor = jObj.get("bh").asInt();
        item.sortKey = jObj.get("bi").asInt();
        item.groupId = jObj.get("bj").asInt();
        float[] m = cc.deserialize(jObj.get("bk"), float[].class);
        item.baseMatrix.setValues(m);
        return true;
    }

    public static Map<String, Object> toMap(Map<String, Object> map, TransformableItem item) {
        // Arrays go into the map by reference, so later changes to the item's bounds or
        // mappedPoints show up in the map.
        map.put("ba", item.bounds);
        map.put("bb", item.mappedPoints);
        map.put("bc", item.rotation);
        map.put("bd", item.translateX);
        map.put("be", item.translateY);
        map.put("bf", item.scaleX);
        map.put("bg", item.bgColor);
        map.put("bh", item.fgColor);
        map.put("bi", item.sortKey);
        map.put("bj", item.groupId);
        // An android Matrix exposes exactly nine values.
        float[] m = new float[9];
        item.baseMatrix.getValues(m);
        map.put("bk", m);
        return map;
    }
}
