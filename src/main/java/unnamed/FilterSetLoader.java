/*
 * Decides whether a downloaded filter set on storage is complete enough to use, and removes it
 * when it is not. The set's directory must exist and hold a "plugin" JSON file whose non-empty
 * "infos" array lists entries whose icon and extra files all exist. Every failed check deletes the
 * whole directory before returning false, so a broken set never stays half present. All paths come
 * from getFilterSetDir, which joins FILTER_DIR, the folder name and the absolute index.
 */
package unnamed;

import android.text.TextUtils;

import com.lanlavo.image.data.FilterSetData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterSetLoader {

    public static final String FILTER_DIR = AppConfigKeys.CONFIG_KEY + "/.filter/";

    public static boolean isFilterSetReady(FilterSetData data) {
        if (data == null) {
            return false;
        }
        String dirPath = getFilterSetDir(data.folder, data.index);
        if (!StorageUtils.checkPath(dirPath, true)) {
            return false;
        }

        return validateContents(data);
    }

    /**
     * Reads the plugin file, parses it and walks each info entry in order, returning false on the
     * first missing or malformed piece.
     */
    private static boolean validateContents(FilterSetData data) {
        JSONObject jsonObject = null;
        try {
            String plugin = readPluginFile(data);
            // An empty result covers both a missing plugin file and one that could not be read,
            // because readPluginFile returns null for both.
            if (TextUtils.isEmpty(plugin)) {
                deleteFilterSet(data);
                return false;
            }
            jsonObject = new JSONObject(plugin);
        } catch (JSONException e) {
            // malformed plugin data is handled by the null check below
        }
        if (jsonObject == null) {
            deleteFilterSet(data);
            return false;
        }

        JSONArray infos = jsonObject.optJSONArray("infos");
        if (infos == null || infos.length() == 0) {
            deleteFilterSet(data);
            return false;
        }
        int count = infos.length();
        for (int i = 0; i < count; ++i) {
            JSONObject info = infos.optJSONObject(i);
            if (info == null) {
                deleteFilterSet(data);
                return false;
            }
            String dirPath = getFilterSetDir(data.folder, data.index);
            // The icon value is relative to the set's directory. An entry with no icon yields the
            // directory path itself, which passes the existence check.
            String icon = dirPath + info.optString("icon");
            if (!TextUtils.isEmpty(icon) && !new File(icon).exists()) {
                deleteFilterSet(data);
                return false;
            }
            JSONObject extra = info.optJSONObject("extra");
            if (extra == null) {
                continue;
            }

            Iterator<String> iterator = extra.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Only these four keys name files; any other key in extra is skipped and never
                // checked.
                if (key.equals("screen") || key.equals("normal") || key.equals("acv") || key.equals("overlay")) {
                    String valueItem = dirPath + extra.optString(key);
                    if (!TextUtils.isEmpty(valueItem) && !new File(valueItem).exists()) {
                        deleteFilterSet(data);
                        return false;
                    }
                }

            }
        }
        return true;
    }

    public static boolean deleteFilterSet(FilterSetData filterSetData) {
        String dirPath = getFilterSetDir(filterSetData.folder, filterSetData.index);
        StorageUtils.delete(new File(dirPath));
        return true;
    }

    public static String getFilterSetDir(String folder, int index) {
        if (TextUtils.isEmpty(folder)) {
            return "";
        }
        // Example: folder "abc" with index -3 gives FILTER_DIR + "abc3/", the same directory as
        // index 3. An empty folder gives "", which callers then pass on as a path.
        return FILTER_DIR + folder + Math.abs(index) + File.separator;
    }

    public static String readPluginFile(FilterSetData data) {
        String dirPath = getFilterSetDir(data.folder, data.index);
        // The plugin file is named "plugin" inside the set's directory. A missing file and an
        // IOException both return null.
        File pluginPath = new File(dirPath + "plugin");
        if (pluginPath.exists()) {
            try {
                return StorageUtils.readString(new FileInputStream(pluginPath), "utf-8");
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
