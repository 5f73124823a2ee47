package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps EditState fields to single-letter keys. toJson and parseFields must use the same letters.
 */
public class ParamsJsonCodec extends BaseCodec {

    public static String toJson(ItemSerializer serializer, EditState editState) {
        HashMap params = new HashMap<>();
        params.put("j", editState.getWordLists());
        params.put("h", editState.getXCoords());
        params.put("g", editState.getYCoords());
        params.put("i", editState.getLabels());
        params.put("c", editState.getSavedScale());
        params.put("b", editState.getExposure());
        params.put("a", editState.getSavedContrast());
        return serializer.serialize(params);
    }

    /**
     * Returns false only for a null element. A missing "j", "i", "h" or "g" array sets the
     * matching list to null.
     */
    public static boolean parseFields(Context context, ItemReference element, ItemSerializer serializer, EditState editState) {
        if (element == null) {
            return false;
        }
        h30 background = element.asObject();
        List<List<String>> wordLists = null;
        if (background.u("j") != null) {
            wordLists = new ArrayList<>();
            b30 rows = background.u("j").asArray();
            for (int i = 0; i < rows.size(); i++) {
                b30 row = rows.r(i).asArray();
                List<String> words = new ArrayList<>();
                for (int k = 0; k < row.size(); k++) {
                    words.add(row.r(k).asString());
                }
                wordLists.add(words);
            }
        }
        List<String> labels = null;
        if (background.u("i") != null) {
            labels = new ArrayList<>();
            b30 labelArray = background.u("i").asArray();
            for (int i = 0; i < labelArray.size(); i++) {
                labels.add(labelArray.r(i).asString());
            }
        }
        List<Float> hValues = null;
        if (background.u("h") != null) {
            hValues = new ArrayList<>();
            b30 hArray = background.u("h").asArray();
            for (int i = 0; i < hArray.size(); i++) {
                // JSON null entries are kept as null elements, so list positions stay aligned.
                hValues.add(hArray.r(i).isNull() ? null : Float.valueOf(hArray.r(i).asFloat()));
            }
        }
        List<Float> gValues = null;
        if (background.u("g") != null) {
            gValues = new ArrayList<>();
            b30 gArray = background.u("g").asArray();
            for (int i = 0; i < gArray.size(); i++) {
                gValues.add(gArray.r(i).isNull() ? null : Float.valueOf(gArray.r(i).asFloat()));
            }
        }
        background.u("f");
        background.u("e");
        editState.setWordLists(wordLists);
        editState.setXCoords(hValues);
        editState.setYCoords(hValues);
        editState.setLabels(labels);
        // "c", "b" and "a" are read without a presence check, so the input must contain them.
        editState.setSavedScale(background.u("c").asFloat());
        editState.setExposure(background.u("b").asFloat());
        editState.setSavedContrast(background.u("a").asFloat());
        return true;
    }
}
