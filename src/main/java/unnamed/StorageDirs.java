/*
 * Resolves the app's external folders through the application context, and tests or reads files
 * there. Every call works its path out again, so nothing is cached and the methods can be called
 * in any order. StorageUtils sends its path checks here, and readFile hands the reading back to
 * StorageUtils.readString, which closes the stream.
 */
package unnamed;

import android.os.Environment;

import com.lanlavo.base.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The app's storage folders and file checks.
 */
public class StorageDirs {

    /**
     * The app's own folder on external storage: caches, the font list and downloaded filters.
     */
    public static String getStorageRoot() {
        return AppHelper.getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getBaseDir() {
        return getStorageRoot();
    }

    /**
     * Folder where pictures are saved when no other is chosen or the chosen one is not usable:
     * the shared Pictures folder.
     */
    public static String getDefaultDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * True when path names an existing folder (isDirectory) or an existing file (!isDirectory).
     */
    public static boolean exists(String path, boolean isDirectory) {
        File file = new File(path);
        // A path of the wrong kind counts as missing: with isDirectory false, a folder at path
        // gives false, and with it true, a plain file gives false.
        return file.exists() && (isDirectory ? file.isDirectory() : file.isFile());
    }

    public static boolean isFileValid(String path, boolean isDirectory) {
        return exists(path, isDirectory);
    }

    /**
     * The whole file as text in the given charset, or null when it cannot be read.
     */
    public static String readFile(File file, String charset) {
        try {
            // FileNotFoundException is an IOException, so a missing file also yields null;
            // readString closes the stream whether or not the read fails.
            return StorageUtils.readString(new FileInputStream(file), charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(File file, String charset) {
        return readFile(file, charset);
    }
}
