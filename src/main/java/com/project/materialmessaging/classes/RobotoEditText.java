/*
 * Edit text that takes the typeface currently selected in TypefaceManager in either constructor.
 * Calling reset applies the current selection again after it changes.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.project.materialmessaging.managers.TypefaceManager;

public class RobotoEditText extends EditText {

    public RobotoEditText(Context context) {
        super(context);
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }

    public RobotoEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }

    public void reset() {
        setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
    }
}
