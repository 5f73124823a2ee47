/*
 * Keeps ad settings parsed from a remotely configured JSON string in one lazily created shared
 * instance. Callers run load to fetch and parse the string, then read integers with getInt, which
 * returns the caller's default until a parsed object holds the key.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds Ad configuration parameters
 */
public class AdConfigStore {
    private static AdConfigStore instance;
    private JSONObject config=new JSONObject();

    private AdConfigStore() {
    }

    public static AdConfigStore getInstance() {
        if (instance == null)
            instance = new AdConfigStore();
        return instance;
    }

    public int getInt(String key, int def) {
        return this.config.optInt(key, def);
    }

    public void load() {
        String jsonStr = RemoteConfigHelper.getRemoteString("AdConfig");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // An empty string or a parse failure leaves the previous object in place, and that
                // object starts out empty.
                this.config = new JSONObject(jsonStr);
            } catch (JSONException e) {
            }
        }
    }
}
