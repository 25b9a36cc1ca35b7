package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A {@link Spinner} which allows re-selection of the same item.
 *
 * If an item selection listener is registered and the currently selected item is
 * selected again, the listener is called.
 */
public class NDSpinner  extends Spinner {

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position) {
        // Captured before super changes the selection, because Spinner does not notify when the
        // same position is chosen again.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        // Only the same-position case is notified here; a new position goes through the normal
        // Spinner callback, so the listener is never called twice.
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }

    }

}
