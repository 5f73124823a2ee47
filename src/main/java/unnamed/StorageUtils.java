/*
 * Groups the file-system and storage-access steps used by the path chooser, the filter sets and
 * the gallery. Path checks go to StorageDirs, while delete and readString work on java.io
 * directly. The document-access pair works in order: requestDocumentAccess starts the system
 * folder picker with request code 161, and the activity's onActivityResult passes the reply on to
 * handleActivityResult so that the granted tree stays writable.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the path chooser, the filter sets and the gallery.
 */
public class StorageUtils {

    /**
     * Folder that holds the app's downloaded configuration (filter sets): the app's storage root.
     */
    public static String getConfigKey() {
        return StorageDirs.getStorageRoot();
    }

    /**
     * True when path names an existing folder (isDirectory) or an existing file.
     */
    public static boolean checkPath(String path, boolean isDirectory) {
        return StorageDirs.exists(path, isDirectory);
    }

    /**
     * True when path is an existing folder the chooser can open.
     */
    public static boolean isValidPath(String path) {
        return checkPath(path, true);
    }

    /**
     * Last segment of a folder path, e.g. "/a/b/Camera" gives "Camera".
     */
    public static String getDisplayName(String path) {
        return new File(path).getName();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there; children go first because File.delete cannot remove a folder that still
        // has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        delete(new File(path));
    }

    /**
     * Creates an empty file at path and returns its path, or null when the folder is not writable.
     */
    public static String createTestFile(String path) {
        File file = new File(path);
        try {
            // createNewFile returns false when something already exists at path, so an existing
            // file also gives null, the same as a folder that cannot be written to.
            return file.createNewFile() ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the whole stream as text in the given charset and closes it.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8192-byte chunks into memory until read returns -1, so the whole text is
            // held at once; an unknown charset name makes toString throw
            // UnsupportedEncodingException, which is an IOException.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * For a folder outside the primary external storage (a removable card), asks the user through
     * the system folder picker for write access to that volume; the answer comes back to
     * onActivityResult with request code 161. Returns false when no request was made.
     */
    public static boolean requestDocumentAccess(Activity activity, String path) {
        // A path under the primary external storage root returns false at once with no picker; any
        // other path starts the picker.
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return false;
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 161);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps the write access granted through the folder picker across restarts.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled picker brings back no data Uri, so nothing is taken; when a tree was chosen,
        // both the read and the write grants are kept.
        if (data != null && data.getData() != null) {
            activity.getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
