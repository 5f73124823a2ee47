/*
 * Fakes the device's image store for Robolectric tests. install writes solid-colour JPEGs into a
 * folder under the app's external files directory and records their absolute paths in the shared
 * static list. It then registers this class under the MediaStore authority, so any query on that
 * authority answers one "_data" row per recorded path. Call install before anything queries the
 * store. Each call starts the list afresh, so one test's photos never show up in the next.
 */
package com.lanlavo.collage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's photo store for tests: JPEG files written to a folder, listed by a MediaStore
 * provider the way the system one answers the app's query (the "_data" column).
 */
public class PhotoStore extends ContentProvider {
    /**
     * Shared between install and the provider instance Robolectric creates: query reads only this
     * list, never the folder itself.
     */
    static final List<String> paths = new ArrayList<>();

    /** Writes count photos of distinct colours into folder and registers the store. */
    static List<String> install(String folder, int count) throws IOException {
        // Mounted state is set before the external files directory is looked up below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        paths.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        // Colours repeat in this order by index, e.g. photo 6 gets colours[6 % 5] = BLUE, so
        // adjacent photos always differ.
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA};
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(colours[i % colours.length]);
            File file = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getAbsolutePath());
        }
        // Registered only after every file is written and listed, so the first query already sees
        // them all.
        Robolectric.setupContentProvider(PhotoStore.class, MediaStore.AUTHORITY);
        // A copy, so a later install's clear leaves the list a test holds untouched.
        return new ArrayList<>(paths);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Projection, selection, arguments and sort are ignored: the cursor always has the single
        // DATA column, with rows in install order.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : paths) cursor.addRow(new Object[]{path});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
