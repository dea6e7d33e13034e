package com.alsato.boost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A content provider that a test puts in place of the host's: it answers queries and writes nothing. */
public abstract class ReadOnlyTestProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
