/*
 * Builds a process-wide map from typeface index to Typeface, created lazily on the first
 * getInstance call by scanning the fonts folder once. Fonts added to the folder later do not
 * appear until the process starts again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces a text sticker can use, by index: 0 is the system default, then the fonts kept
 * in the ".Fonts" folder of the storage root, in name order.
 */
public class TypefaceStore {
    private static TypefaceStore instance;
    private final Map<Integer, Typeface> typefaces = new HashMap<>();

    private TypefaceStore() {
        typefaces.put(0, Typeface.DEFAULT);
        File[] files = new File(StorageDirs.getStorageRoot(), ".Fonts").listFiles();
        if (files != null) {
            // Sorting File objects compares their paths, which keeps each font's index the same
            // between runs.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    // typefaces.size() is the next free index, so the keys stay dense: with two
                    // fonts the map holds 0, 1 and 2.
                    typefaces.put(typefaces.size(), Typeface.createFromFile(file));
                }
            }
        }
    }

    public static synchronized TypefaceStore getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceStore();
        }
        return instance;
    }

    public Map<Integer, Typeface> getTypefaces() {
        return typefaces;
    }
}
