/*
 * Decides when a cached font list in the .Fonts folder under the storage root needs refreshing,
 * and parses that folder's "info" file into name and realName pairs. shouldUpdateFonts gates a
 * refresh on the missing file, a once-per-process check, a shared counter and a stored timestamp.
 * loadFontList reads the file as UTF-8 and parses it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanlavo.base.common.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* fonts */
public class FontListManager {

	/**
	 * Static and volatile, so it is shared by all instances and threads; it is set by the first
	 * call that gets past the file check.
	 */
	private static volatile boolean checkedThisSession = false;
	
	private static final String fontDir = StorageDirs.getStorageRoot() + File.separator + ".Fonts";
	
	private SharedPreferences prefs;
	
	public class FontInfo {
		private String realName;
		private String name;

		public String getName() {
			return name;
		}

		public String getRealName() {
			return realName;
		}
	}
	
	/* parse the "data" array of the cached font list json */
	private List<FontInfo> parseFontList(String json, String serverUrl) {
		// Empty input, JSON without a "data" array and malformed JSON all return null, since only
		// the root constructor can throw. Entries that are not objects are skipped, and missing
		// keys become empty strings.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		List<FontInfo> fonts = null;
		try {
			JSONObject root = new JSONObject(json);
			JSONArray dataArray = root.optJSONArray("data");
			if (dataArray == null) {
				return fonts;
			}
			fonts = new ArrayList<>();
			List<FontInfo> parsed = new ArrayList<>();
			int count = dataArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject entry = dataArray.optJSONObject(i);
				if (entry != null) {
					FontInfo info = new FontInfo();
					info.name = entry.optString("name");
					info.realName = entry.optString("realName");
					parsed.add(info);
				}
			}
			fonts.addAll(parsed);
		} catch (JSONException e) {
			// ignore
		}
		return fonts;
	}

	/** returns true if font list needs refreshing */
	public boolean shouldUpdateFonts(Context context) {
		if (context == null) {
			return false;
		}
		// A missing info file gives true on every call. Otherwise only the first call in a process
		// can pass, and only when the counter mod 3 is 2 and the stored time is at least 259200000
		// ms (72 hours) old; an absent timestamp reads as 0 and counts as old.
		boolean needsUpdate = !new File(fontDir, "info").exists();
		if (needsUpdate || !checkedThisSession) {
			checkedThisSession = true;
			if (!needsUpdate) {
				if (ContextUtils.nextCounter() % 3 != 2) {
					return false;
				}
				SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
				this.prefs = p;
				if (p == null || System.currentTimeMillis() - p.getLong("47IYltnx", 0L) < 259200000L) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/** load the cached font list */
	public List<FontInfo> loadFontList(String versionKey) {
		File file = new File(fontDir, "info");
		return parseFontList(StorageDirs.readFile(file, "UTF-8"), versionKey);
	}
}
