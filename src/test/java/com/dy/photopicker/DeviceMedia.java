/*
 * A test double for the device's media: a ContentProvider, registered under the MediaStore
 * authority, that keeps inserted rows in memory, plus helpers that write real PNG files and list
 * them. addImage writes the file with writePng, then inserts a row through the app's
 * ContentResolver, and that row lands in this provider's insert. query returns every row of the
 * table in insertion order as a MatrixCursor, and it builds _ID from the row's position. The app's
 * code can therefore list the photos and open their files as it would on a device.
 */
package com.dy.photopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's camera roll in tests: a MediaStore ("media") provider holding the rows a test
 * inserts, and image files to go with them.
 */
public class DeviceMedia extends ContentProvider {

    /**
     * Maps a table key from table() to its rows in insertion order; a row's position plus one is
     * both the _ID that query reports and the last path segment that insert returns.
     */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    /** Registers an empty MediaStore. */
    public static void install() {
        // setUp calls this before each test, so each test starts with a new provider and empty
        // tables.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** A solid-colour PNG of the given size, in the app's files under dir, listed in MediaStore. */
    public static String addImage(Context context, String dir, String name, int color, int w, int h, long dateAdded) {
        String path = writePng(context, dir, name, color, w, h);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        // SIZE is the real byte length of the written PNG, so any size the app sums from this
        // column matches the file on disk.
        v.put(MediaStore.Images.Media.SIZE, new File(path).length());
        v.put(MediaStore.Images.Media.ORIENTATION, 0);
        // The folder name doubles as the bucket name, so images written under the same dir share a
        // bucket, as "Camera" and "Screenshots" do in the picker tests.
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir);
        // The caller picks dateAdded, which lets a test fix the newest-first order; for example,
        // 100, 200 and 300 put the third image first.
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return path;
    }

    public static String writePng(Context context, String dir, String name, int color, int w, int h) {
        // Files go under the app's private files dir, and mkdirs makes the folder when it is
        // missing.
        File folder = new File(context.getFilesDir(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An IOException is rethrown unchecked, so a file that can't be written fails the test
            // at once instead of leaving a row without its image.
            throw new IllegalStateException(e);
        }
        return file.getPath();
    }

    private List<ContentValues> table(Uri uri) {
        String key = uri.getPathSegments().size() > 2 ? uri.getPathSegments().get(1) + "/" + uri.getPathSegments().get(2) : uri.getPath();
        List<ContentValues> rows = tables.get(key);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(key, rows);
        }
        return rows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // selection, selectionArgs and sortOrder are not applied here, so any filter or order the
        // app shows comes from the app's own code.
        List<ContentValues> rows = table(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // The Object cast makes the conditional box a Long, so _ID reads as a long; any
                // other column not stored for the row comes out null.
                row[c] = MediaStore.MediaColumns._ID.equals(projection[c]) ? (Object) (long) (i + 1) : rows.get(i).get(projection[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        rows.add(values);
        // The appended number is the new row count, which matches the _ID that query gives that
        // row: the third insert returns .../3, and query reports _ID 3 for it.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
