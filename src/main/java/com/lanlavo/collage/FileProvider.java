/*
 * Content provider that serves files through URIs whose path is the URL-safe, unpadded Base64 of
 * the file's absolute path, under the authority package name plus ".provider". getUriForFile
 * builds such a URI on API 23 and later and records it in a static map. Every provider call
 * resolves the URI back to a File, first through that map and otherwise by decoding the path.
 * Opening, deleting, metadata queries and MIME lookup are answered, while inserts and updates
 * throw.
 */
package com.lanlavo.collage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.lanlavo.base.AppHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link ContentProvider} to provide {@link File} entries. The file path is
 * Base64-encoded into the {@link Uri}.
 *
 * @see #getUriForFile(File)
 */
public class FileProvider extends ContentProvider {

    /**
     * Columns answered when a caller passes a null projection.
     */
    private static final String[] defaultProjection = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * A mapping from the path of a vended {@link Uri} to the absolute path of its file.
     */
    private static Map<String, String> pathByUri = new HashMap<String, String>();

    static private File getFileFromUri(final Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                String realPath = pathByUri.get(path);
                byte[] decodeBytes;
                if (realPath == null) {
                    // The leading slash is not part of the Base64 text and is stripped first; the
                    // file "/a" encodes to "L2E", so the path "/L2E" decodes back to "/a".
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    decodeBytes = Base64.decode(path, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                    realPath = new String(decodeBytes);
                }
                return new File(realPath);
            }
        }
        // A null URI or a URI without a path yields null.
        return null;
    }

    /**
     * Prepare Uri for file with this provider.
     *
     * @param file File to store later
     * @return content {@link Uri} for the file on API 23 and above, otherwise a file {@link Uri}.
     */
    static public Uri getUriForFile(final File file) {
        // Below API 23 nothing is registered, and a file URI is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return registerUri(file);
        } else {
            return Uri.fromFile(file);
        }
    }

    static private int parseOpenMode(String mode) {
        // "w" and "wt" both truncate, "wa" appends, and "rw" creates without truncating; any other
        // string, including null, reaches the throw below.
        if ("r".equals(mode)) return ParcelFileDescriptor.MODE_READ_ONLY;
        else if ("w".equals(mode) || "wt".equals(mode))
            return ParcelFileDescriptor.MODE_WRITE_ONLY |
                    ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_TRUNCATE;
        else if ("wa".equals(mode)) return ParcelFileDescriptor.MODE_WRITE_ONLY |
                ParcelFileDescriptor.MODE_CREATE |
                ParcelFileDescriptor.MODE_APPEND;
        else if ("rw".equals(mode)) return ParcelFileDescriptor.MODE_READ_WRITE |
                ParcelFileDescriptor.MODE_CREATE;
        else if ("rwt".equals(mode)) return ParcelFileDescriptor.MODE_READ_WRITE |
                ParcelFileDescriptor.MODE_CREATE |
                ParcelFileDescriptor.MODE_TRUNCATE;
        throw new IllegalArgumentException("Invalid mode: " + mode);
    }

    /**
     * Copy given array in a length limited one
     */
    static private Object[] copyObjects(Object[] source, int length) {
        Object[] copy = new Object[length];
        // length must not exceed source.length, or arraycopy throws; query never passes more than
        // the projection length.
        System.arraycopy(source, 0, copy, 0, length);
        return copy;
    }

    static private String[] copyStrings(String[] source, int length) {
        String[] copy = new String[length];
        System.arraycopy(source, 0, copy, 0, length);
        return copy;
    }

    static private Uri buildUri(final File file) {
        Uri contentUri = null;
        if (file != null) {
            // getBytes and the decoding side both use the platform default charset, so they agree
            // on one device.
            byte[] sb = Base64.encode(file.getAbsolutePath().getBytes(),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            String encodedPath = new String(sb);
            // The authority is the package name plus ".provider", which the system uses to route
            // the URI to a provider.
            contentUri = new Uri.Builder().scheme("content").
                    authority(AppHelper.getContext().getPackageName() + ".provider")
                    .encodedPath(encodedPath).build();
        }
        return contentUri;
    }

    static private Uri registerUri(final File file) {
        Uri uri = buildUri(file);
        if (uri != null) {
            // Keyed by the built URI's path, the same string getFileFromUri looks up first.
            pathByUri.put(uri.getPath(), file.getAbsolutePath());
        }
        return uri;
    }

    @Override
    public int delete(final Uri arg0, final String arg1, final String[] arg2) {
        // Returns 1 if File.delete succeeds and 0 otherwise; the selection arguments are ignored.
        return getFileFromUri(arg0).delete() ? 1 : 0;
    }

    @Override
    public String getType(final Uri uri) {
        File file = getFileFromUri(uri);
        // The text after the last dot picks the type, so "photo.png" gives "image/png". A name
        // with no dot, or an extension MimeTypeMap does not know, falls back to "image/jpeg".
        int lastDot = file.getName().lastIndexOf('.');
        if (lastDot >= 0) {
            String extension = file.getName().substring(lastDot + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri arg0, final ContentValues arg1) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        // No setup is needed; the only state is static and filled by getUriForFile.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        // parseOpenMode runs as an argument, so an unknown mode throws IllegalArgumentException
        // before any file is opened.
        return ParcelFileDescriptor.open(getFileFromUri(uri), parseOpenMode(mode));
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        File file = getFileFromUri(uri);
        if (projection == null) projection = defaultProjection;

        String cols[] = new String[projection.length];
        Object values[] = new Object[projection.length];
        int count = 0;

        // Only display name, size and "_data" (matched case-insensitively) are answered, and other
        // columns are dropped. A projection of display name plus "title" yields a one-column
        // cursor.
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                cols[count] = OpenableColumns.DISPLAY_NAME;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                cols[count] = OpenableColumns.SIZE;
                values[count++] = file.length();
            } else if ("_data".equalsIgnoreCase(column)) {
                cols[count] = "_data";
                values[count++] = file.getAbsolutePath();
            }
        }
        cols = copyStrings(cols, count);
        values = copyObjects(values, count);

        // Always exactly one row, even for a missing file, whose size then reads 0 from
        // File.length.
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(final Uri arg0, final ContentValues arg1, final String arg2, final String[] arg3) {
        throw new UnsupportedOperationException("No external updates");
    }

}
