/*
 * Turns the keyboard-type switch into a stored keyboard choice and relabels the row as
 * smiley_keyboard or space_keyboard.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class KeyboardTypeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    KeyboardTypeCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked stores the value returned by getSmileyKeyboard() and unchecked the value from
        // getSpaceKeyboard(); both values come from Preferences itself.
        Preferences.sInstance.setKeyboardType(isChecked ? Preferences.sInstance.getSmileyKeyboard() : Preferences.sInstance.getSpaceKeyboard());
        fragment.mKeyboardTypeText.setText(isChecked ? fragment.getString(R.string.smiley_keyboard) : fragment.getString(R.string.space_keyboard));
    }

}
