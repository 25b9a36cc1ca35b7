/*
 * Persists the notification-vibration switch's checked state through Preferences and relabels the
 * fragment's vibration text to match.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class NotificationsVibrationCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    NotificationsVibrationCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setNotificationsVibrationEnabled(isChecked);
        // Checked shows vibration_enabled and unchecked shows vibration_disabled, so the label
        // follows the value just stored.
        fragment.mNotificationsVibrationText.setText(isChecked ? fragment.getString(R.string.vibration_enabled) : fragment.getString(R.string.vibration_disabled));
    }

}
