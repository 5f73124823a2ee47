/*
 * Reads a JSON file named cloud_params from the app's private files when the single shared
 * instance is first built, and flattens its two-level object into one map keyed major_minor.
 * Lookups return the stored string, or for getBool whether it equals "1". A missing file or
 * malformed JSON leaves the map null, so every lookup then falls back to null or the caller's
 * default.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudParams {

    private File paramFile;
    private Map<String, String> params;

    private static CloudParams instance;

    private CloudParams(Context context) {
        paramFile = context.getFileStreamPath("cloud_params");
        new ConcurrentLinkedQueue<>();
        parseParams(readParamFile());
    }

    /**
     * Synchronized so that only one instance is built; the context is used only on the first call,
     * and later contexts are ignored.
     */
    public static synchronized CloudParams getInstance(Context context) {
        if (instance == null) {
            instance = new CloudParams(context);
        }
        return instance;
    }

    private static String makeKey(String param1, String param2) {
        return param1 + "_" + param2;
    }

    private boolean parseParams(String paramsJson) {
        if (paramsJson == null) {
            return false;
        }
        Map<String, String> tempParams = new HashMap<>();
        try {
            JSONObject json = new JSONObject(paramsJson);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String major = (String) iterator.next();
                if (major != null) {
                    // getJSONObject throws if a top-level value is not an object, and that
                    // discards every entry gathered so far.
                    JSONObject minorJson = json.getJSONObject(major);
                    Iterator iterator1 = minorJson.keys();
                    while (iterator1.hasNext()) {
                        String minorKey = (String) iterator1.next();
                        if (minorKey != null) {
                            // optString turns non-string values into text, so a JSON number 1 is
                            // stored as "1".
                            String value = minorJson.optString(minorKey);
                            if (value != null) {
                                tempParams.put(makeKey(major, minorKey), value);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            tempParams = null;
            e.printStackTrace();
        }
        if (tempParams != null) {
            params = tempParams;
            return true;
        }
        return false;
    }

    private String readParamFile() {
        return paramFile != null && paramFile.exists() ? StorageDirs.readText(paramFile, "utf-8") : null;
    }

    public boolean getBool(String param1, String param2, boolean defaultValue) {
        String value = this.getString(param1, param2);
        if (value != null) {
            // Only the exact text "1" counts as true; "true" or "0" give false, and the default
            // applies only when the key is absent.
            return "1".equals(value);
        }
        return defaultValue;
    }

    public String getString(String param1, String param2) {
        return params != null ? params.get(makeKey(param1, param2)) : null;
    }
}
