package com.project.materialmessaging.classes;

import android.database.MatrixCursor;

/**
 * An empty cursor with no columns and no rows, held by adapters in place of null until real data
 * arrives or after the loader takes its cursor back.
 */
public class DummyCursor extends MatrixCursor {

    public DummyCursor() {
        // No columns and capacity 0, so getCount() is 0 and moveToFirst() returns false.
        super(new String[0], 0);
    }
}
