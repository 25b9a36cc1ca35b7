/*
 * Saves the master notifications switch, relabels it as enabled or disabled, then re-runs the init
 * methods of nine notification-related rows in the fragment.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class NotificationsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    NotificationsCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setNotificationsEnabled(isChecked);
        fragment.mNotificationsText.setText(isChecked ? fragment.getString(R.string.notifications_enabled) : fragment.getString(R.string.notifications_disabled));
        // These calls follow the preference write, so any of them that reads the notifications
        // flag sees the new state.
        fragment.initNotificationsSound();
        fragment.initNotificationsVibration();
        fragment.initDefaultRingtone();
        fragment.initDefaultLedColor();
        fragment.initRepeat();
        fragment.initPrivacyMode();
        fragment.initDefaultVibrationPatternSpinner();
        fragment.initPreviewNotification();
        fragment.initWakeScreen();
    }

}
