/*
 * Stand-in for the phone's media store (authority media). It is not the app's: the start and the
 * tests register it so that the app's MediaStore inserts (saving an attachment, making a camera
 * file) get a row and a file to write. Each row keeps its values and its collection path
 * (external/images/media, external/video/media, ...); its file lies in the provider's own folder
 * and is served by openFile for reading or writing.
 */
package com.project.materialmessaging.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    /**
     * Rows live only in memory, so they and the ids, which start again at 1, are lost when the
     * process ends; MediaStore keeps them in its database.
     */
    private final Map<Long, ContentValues> mRows = new LinkedHashMap<>();
    private final Map<Long, String> mCollections = new LinkedHashMap<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(long id) {
        File folder = new File(getContext().getFilesDir(), "media");
        folder.mkdirs();
        return new File(folder, Long.toString(id));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put("_id", id);
        row.put("_data", file(id).getAbsolutePath());
        mRows.put(id, row);
        mCollections.put(id, uri.getPath());
        return ContentUris.withAppendedId(uri, id);
    }

    /** The rows of a collection (or the one row of an item uri), with every column any of them has. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and sort order are ignored here, unlike MediaStore, which
        // applies them.
        List<ContentValues> rows = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> row : mRows.entrySet()) {
            String collection = mCollections.get(row.getKey());
            if (uri.getPath().equals(collection) || uri.getPath().equals(collection + "/" + row.getKey())) {
                rows.add(row.getValue());
            }
        }
        List<String> columns = new ArrayList<>();
        if (projection != null) {
            for (String column : projection) columns.add(column);
        } else {
            for (ContentValues row : rows) {
                for (String key : row.keySet()) {
                    if (!columns.contains(key)) columns.add(key);
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(columns.get(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (!mRows.containsKey(id)) {
            throw new FileNotFoundException("No media row " + uri);
        }
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode.contains("w") ? "rwt" : mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = mRows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = mRows.get(ContentUris.parseId(uri));
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        mCollections.remove(id);
        file(id).delete();
        return mRows.remove(id) == null ? 0 : 1;
    }
}
