/*
 * Button that takes the typeface currently selected in TypefaceManager when it is created, and
 * again each time reset is called, so a changed choice can be reapplied.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.project.materialmessaging.managers.TypefaceManager;

public class RobotoButton extends Button {

    public RobotoButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }

    public void reset() {
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }
}
