/*
 * Persists the privacy-mode switch's checked state through Preferences and relabels the fragment's
 * privacy-mode text to match.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class PrivacyModeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    PrivacyModeCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setPrivacyMode(isChecked);
        // Checked shows privacy_mode_enabled and unchecked shows privacy_mode_disabled, mirroring
        // the value just stored.
        fragment.mPrivacyModeText.setText(isChecked ? fragment.getString(R.string.privacy_mode_enabled) : fragment.getString(R.string.privacy_mode_disabled));
    }

}
