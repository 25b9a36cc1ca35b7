/*
 * RecyclerView whose scrollTo catches and prints any exception from the base class instead of
 * passing it to the caller.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MaterialRecyclerView extends RecyclerView {

    public MaterialRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void scrollTo(int x, int y) {
        try {
            super.scrollTo(x, y);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
