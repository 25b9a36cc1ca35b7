/*
 * Saves the font picked in the font spinner through Preferences and then recreates the fragment's
 * activity, so the screen is rebuilt after the choice is stored.
 */
package com.project.materialmessaging.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.Preferences.FontType;

final class FontItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final FontSpinnerRunnable runnable;

    FontItemSelectedListener(FontSpinnerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions map to FontType by enum order: position 0 is the first constant, 1 the
        // second; a position past the last constant throws ArrayIndexOutOfBoundsException.
        FontType fontType = FontType.values()[position];
        Preferences.sInstance.setFontType(fontType);
        runnable.fragment.mContext.recreate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
