package com.project.materialmessaging.classes;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that hands only the chosen position to its callbacks; clearing the selection
 * is not reported.
 */
public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public interface Callbacks {
        void onItemSelected(int pos);
    }

    private final Callbacks mCallbacks;

    /**
     * callbacks must be non-null, since every selection calls it without a check.
     */
    public MyOnItemSelectedListener(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is passed on; the row view and id are dropped.
        mCallbacks.onItemSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
