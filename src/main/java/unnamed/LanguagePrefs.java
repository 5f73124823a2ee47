/*
 * Stores the chosen language index under "language" in the default shared preferences; an unset
 * value reads back as -1.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The picked language: an index into Languages.tags, or -1 for the system language.
 */
public class LanguagePrefs {
    public static int getIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("language", -1);
    }

    public static void setIndex(Context context, int index) {
        // apply writes in the background, so the value can be read at once but reaches disk later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("language", index).apply();
    }
}
