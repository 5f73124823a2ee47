/*
 * Static helpers for the save path: directory checks, creating an output file without overwriting
 * an existing one, and opening it for writing. Failures come back as false or null rather than as
 * exceptions, so callers must check the results.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File steps of the save jobs: check or make the folder, create the output file, open it.
 */
public class FileUtil {

    public static boolean isWritableDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    public static boolean canCreateDirectory(String path) {
        // mkdirs returns false when the folder already exists, so this is true only when the
        // folder was newly made.
        return new File(path).mkdirs();
    }

    /**
     * Creates the file, or a "name_N.ext" beside it when the name is taken. Returns its path, or
     * null when no file can be created.
     */
    public static String createUniqueFile(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        // The extension keeps its dot, and a name without a dot gets none: photo.jpg splits into
        // photo and .jpg.
        String ext = dot < 0 ? "" : name.substring(dot);
        try {
            // createNewFile returns false when the file exists, so the loop tries photo_1.jpg,
            // photo_2.jpg and so on until a create succeeds.
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(file.getParentFile(), base + "_" + i + ext);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public static OutputStream openOutputStream(String path) {
        try {
            return new FileOutputStream(path);
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing folder or denied access
            // returns null.
            return null;
        }
    }
}
