/*
 * Four static pass-throughs hand their arguments unchanged to the matching ContentResolver call
 * and catch only SQLiteException, so any other exception still reaches the caller; callers tell a
 * failure apart by the value each method returns in its place.
 */
package com.project.materialmessaging.mms.wrappers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

/**
 * ContentResolver calls that log a database failure instead of throwing it: a failed query gives
 * null, a failed insert null and a failed update or delete -1.
 */
public final class SqliteWrapper {
    private static final String TAG = "SqliteWrapper";

    /**
     * Holds only static methods, so the constructor is private and no instance is made.
     */
    private SqliteWrapper() {
    }

    public static Cursor query(Context context, ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            Log.e(TAG, "Catch a SQLiteException when query: ", e);
            // A caught failure looks the same as a provider that returns no cursor, so callers
            // must check for null before reading.
            return null;
        }
    }

    public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (SQLiteException e) {
            Log.e(TAG, "Catch a SQLiteException when insert: ", e);
            return null;
        }
    }

    public static int update(Context context, ContentResolver resolver, Uri uri,
            ContentValues values, String where, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (SQLiteException e) {
            Log.e(TAG, "Catch a SQLiteException when update: ", e);
            // -1 can never be a row count, so it separates a failure from an update that matched 0
            // rows.
            return -1;
        }
    }

    public static int delete(Context context, ContentResolver resolver, Uri uri,
            String where, String[] selectionArgs) {
        try {
            return resolver.delete(uri, where, selectionArgs);
        } catch (SQLiteException e) {
            Log.e(TAG, "Catch a SQLiteException when delete: ", e);
            // As with update, -1 marks the failure and 0 means nothing matched.
            return -1;
        }
    }
}
