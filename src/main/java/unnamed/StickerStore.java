/*
 * Saves and restores sticker layers as JSON with Gson. serializeStickers writes each LayerRegistry
 * item as a map of the shared transform fields plus single-letter keys chosen by sourceKind.
 * restoreStickers reads such an array back into StickerLayer objects and appends those that load
 * to the EditState's text layers. The keys must stay the same in both methods.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerStore extends TransformableItemSerializer {
	/**
	 * Created once when the class loads; getInstance always returns it.
	 */
	private static final StickerStore instance = new StickerStore();

	public static StickerStore getInstance() {
		return instance;
	}

	/**
	 * Drops a deleted sticker from the stickers kept in EditState.
	 */
	public void remove(StickerLayer layer) {
		List<TransformableItem> layers = EditState.getInstance().getTextLayers();
		if (layers != null) {
			layers.remove(layer);
		}
	}

	public static String serializeStickers(
			Gson serializer
			, EditState editState) {
		List<TransformableItem> lst = LayerRegistry.getInstance().getItems();
		if (lst == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> attrs;		
		for (TransformableItem item : lst) {
			// Every registry item must be a StickerLayer; the cast throws otherwise.
			StickerLayer sticker = (StickerLayer) item;
			attrs = new HashMap<String, Object>();
			
			TransformableItemSerializer.toMap(attrs, sticker);
			
			// Kind 0 writes a resource id and kind 3 writes keys f to h. Kind 2 writes a file
			// path, pivot and size ratio under b to e. Any other kind gets only the shared fields
			// plus i and j.
			switch (sticker.sourceKind) {
				case 0:
					attrs.put("a", sticker.getResourceId());
					break;				
				case 3:
					attrs.put("f", sticker.tag);
					attrs.put("g", sticker.stickerName);
					attrs.put("h", sticker.sourceType);
					break;
					
				case 2:
					attrs.put("b", sticker.filePath);
					attrs.put("c", sticker.pivotX);
					attrs.put("d", sticker.pivotY);
					attrs.put("e", sticker.sizeRatio);
					break;
					
			}
			attrs.put("i", sticker.sourceKind);
			attrs.put("j", sticker.layerOrder);
			items.add(attrs);
		}
		return serializer.toJson(items);
	}
	
	public static boolean restoreStickers(
			Context ctx
			, JsonElement ref
			, Gson serializer
			, EditState editState) {
		// Returns false only for a missing or non-array element; an empty array returns true and
		// adds no layers.
		if (ref == null || !ref.isJsonArray()) {
			return false;
		}
		JsonArray lst = ref.getAsJsonArray();
		int len = lst.size();
		
		List<TransformableItem> rawList = new ArrayList<TransformableItem>();
		JsonObject it;
		for (int i = 0; i < len; i++) {
			boolean escape = false;
			it = lst.get(i).getAsJsonObject();
			StickerLayer item = new StickerLayer(ctx);
			TransformableItemSerializer.fromMap(it, serializer, item);
			
			// Keys i and j are required: Gson's get returns null for a missing key, and getAsInt
			// on it throws.
			item.sourceKind = it.get("i").getAsInt();
			item.layerOrder = it.get("j").getAsInt();
			
			switch (item.sourceKind) {
				case 0:
					item.setResourceId(it.get("a").getAsInt());
					break;
				case 3:
					item.tag = Analytics.parseTag(it.get("f"));
					// Skip the sticker if its tag can't be restored.
					if (item.tag == null) {
						escape = true;
					}
					item.stickerName = it.get("g").getAsString();
					item.sourceType = it.get("h").getAsInt();
					break;
				case 2:
					item.filePath = it.get("b").getAsString();
					item.pivotX = it.get("c").getAsFloat();
					item.pivotY = it.get("d").getAsFloat();
					item.sizeRatio = Analytics.parseRatio(it.get("e"));
					break;
			}
			if (!escape) {
				// Surviving entries get rotateBy(0) before loading and are kept only if loadBitmap
				// returns true.
				item.rotateBy(0);
				if (item.loadBitmap()) {
					rawList.add(item);
				}
			}
		}
		// Restored stickers are appended to layers already in editState rather than replacing
		// them.
		List<TransformableItem > defItems = editState.getTextLayers();
		if (defItems == null) {
			editState.setTextLayers(rawList);
		} else {
			defItems.addAll(rawList);
		}
		return true;
	}
}
