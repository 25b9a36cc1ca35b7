package com.project.materialmessaging.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.Preferences.FontType;

final class FontItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final FontSpinnerRunnable listener;

    FontItemSelectedListener(FontSpinnerRunnable listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
        // Maps the spinner position straight to the enum ordinal, so spinner entries must follow
        // FontType.values() order. A larger position throws.
        FontType fontType = FontType.values()[i];
        Preferences.sInstance.setFontType(fontType);
        // recreate() rebuilds the activity so the new font applies everywhere.
        listener.fragment.mContext.recreate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> av) {}

}
