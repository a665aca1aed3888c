/*
 * A ContentProvider under authority "gallery" that answers every query with a one-column "_data"
 * cursor, the way the media store answers a pick. item() encodes the whole path into one path
 * segment, and query() decodes it back. Only query does anything; insert, delete, update and
 * getType return empty values.
 */
package com.ralnelor.fakecall.bts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's gallery, as the media store answers a pick: content://gallery/<path> has one row
 * whose "_data" column is the file's path. An item with no path, as under scoped storage, has a
 * null "_data"; content://gallery/gone, an item deleted since, has no row.
 */
public class Gallery extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    public static Uri item(String path) {
        // Uri.encode also escapes "/", so a path such as "/storage/emulated/0/DCIM/Ann.mp4"
        // becomes a single last segment that query can decode whole.
        return Uri.parse("content://gallery/" + Uri.encode(path));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        // "gone" returns an empty cursor. Any other URI returns one row: the decoded segment, or
        // null when the URI has no last segment.
        if (!"gone".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{uri.getLastPathSegment() == null ? null : Uri.decode(uri.getLastPathSegment())});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
