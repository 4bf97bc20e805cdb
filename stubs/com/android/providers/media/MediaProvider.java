// Stand-in for a device's media provider as an app that targets SDK 28 (legacy storage) meets it:
// insert keeps the row and returns its uri; delete with "_data=?" removes the matching rows and
// their files and returns how many. The host registers it for MediaStore.AUTHORITY; a device has
// its own.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, ++lastId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Any other selection deletes nothing in this stub, whereas the device's provider applies
        // the selection as an SQL WHERE clause.
        if (!(MediaStore.MediaColumns.DATA + "=?").equals(selection)) {
            return 0;
        }
        int deleted = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            String path = it.next().getAsString(MediaStore.MediaColumns.DATA);
            if (path != null && path.equals(selectionArgs[0])) {
                it.remove();
                new File(path).delete();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries always give null here, unlike the device's provider, which returns a cursor over
        // its rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
