/*
 * Shimmer text view that takes TypefaceManager's selected typeface when created, and again
 * whenever reset is called after the selection changes.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;

import com.project.materialmessaging.managers.TypefaceManager;
import com.romainpiel.shimmer.ShimmerTextView;

public class SetDefaultTextView extends ShimmerTextView {

    public SetDefaultTextView(Context context, AttributeSet attr) {
        super(context, attr);
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }

    public void reset() {
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }
}
