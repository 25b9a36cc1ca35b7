/*
 * Text view that takes TypefaceManager's selected typeface when created, and again on reset, so a
 * new selection can be reapplied.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.project.materialmessaging.managers.TypefaceManager;

public class RobotoTextView extends TextView {

	public RobotoTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
	}

	public void reset() {
		setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
	}
}
