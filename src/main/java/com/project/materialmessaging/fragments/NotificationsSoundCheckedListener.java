/*
 * Persists the notification-sound switch's checked state through Preferences and relabels the
 * fragment's sound text to match.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class NotificationsSoundCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    NotificationsSoundCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setNotificationsSoundEnabled(isChecked);
        // Checked shows sound_enabled and unchecked shows sound_disabled, so the label follows the
        // value just stored.
        fragment.mNotificationsSoundText.setText(isChecked ? fragment.getString(R.string.sound_enabled) : fragment.getString(R.string.sound_disabled));
    }

}
