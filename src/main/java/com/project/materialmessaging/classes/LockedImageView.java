/*
 * Image view whose requestLayout does nothing, so changing its image cannot ask for a new layout
 * pass through this view.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LockedImageView extends ImageView {

    public LockedImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void requestLayout() {
        // Layout requests are ignored
    }
}
