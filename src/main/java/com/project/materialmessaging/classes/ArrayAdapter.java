package com.project.materialmessaging.classes;

import android.content.Context;

import java.util.List;

/**
 * The app's list adapter for popup menus and spinners: one row per item, built from the given row
 * layout, with the item's text in the row's TextView.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * A textViewResourceId of 0 means the whole row layout is the TextView.
     */
    public ArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
