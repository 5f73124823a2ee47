/*
 * Writes seven fields of an EditState as one JSON object keyed by single letters and reads them
 * back. The three float fields under c, b and a are required on read, while the four list fields
 * under j, i, h and g may be absent and then come back as null.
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

public class ParamsJsonCodec extends BaseCodec {

    /**
     * Keys match parseFields: j word lists, h and g coordinate lists, i labels, c scale, b
     * spacing, a contrast.
     */
    public static String toJson(Gson serializer, EditState editState) {
        HashMap params = new HashMap<>();
        params.put("j", editState.getWordLists());
        params.put("h", editState.getXCoords());
        params.put("g", editState.getYCoords());
        params.put("i", editState.getLabels());
        params.put("c", editState.getSavedScale());
        params.put("b", editState.getSavedSpacing());
        params.put("a", editState.getSavedContrast());
        return serializer.toJson(params);
    }

    public static boolean parseFields(Context context, JsonElement element, Gson serializer, EditState editState) {
        // Only a null element returns false; any other input either fills editState and returns
        // true or throws, for example when the element is not an object.
        if (element == null) {
            return false;
        }
        JsonObject background = element.getAsJsonObject();
        List<List<String>> wordLists = null;
        if (background.get("j") != null) {
            wordLists = new ArrayList<>();
            JsonArray rows = background.get("j").getAsJsonArray();
            for (int i = 0; i < rows.size(); i++) {
                JsonArray row = rows.get(i).getAsJsonArray();
                List<String> words = new ArrayList<>();
                for (int k = 0; k < row.size(); k++) {
                    words.add(row.get(k).getAsString());
                }
                wordLists.add(words);
            }
        }
        List<String> labels = null;
        if (background.get("i") != null) {
            labels = new ArrayList<>();
            JsonArray labelArray = background.get("i").getAsJsonArray();
            for (int i = 0; i < labelArray.size(); i++) {
                labels.add(labelArray.get(i).getAsString());
            }
        }
        List<Float> hValues = null;
        if (background.get("h") != null) {
            hValues = new ArrayList<>();
            JsonArray hArray = background.get("h").getAsJsonArray();
            for (int i = 0; i < hArray.size(); i++) {
                // A JSON null entry becomes a null Float, keeping the indexes of later entries
                // aligned; the word and label arrays have no such per-entry check.
                hValues.add(hArray.get(i).isJsonNull() ? null : Float.valueOf(hArray.get(i).getAsFloat()));
            }
        }
        List<Float> gValues = null;
        if (background.get("g") != null) {
            gValues = new ArrayList<>();
            JsonArray gArray = background.get("g").getAsJsonArray();
            for (int i = 0; i < gArray.size(); i++) {
                gValues.add(gArray.get(i).isJsonNull() ? null : Float.valueOf(gArray.get(i).getAsFloat()));
            }
        }
        background.get("f");
        background.get("e");
        // All lists are parsed before any setter runs, but the reads of c, b and a come after
        // these setters, so a missing float key throws once the lists are already set.
        editState.setWordLists(wordLists);
        editState.setXCoords(hValues);
        editState.setYCoords(gValues);
        editState.setLabels(labels);
        editState.setSavedScale(background.get("c").getAsFloat());
        editState.setSavedSpacing(background.get("b").getAsFloat());
        editState.setSavedContrast(background.get("a").getAsFloat());
        return true;
    }
}
