/*
 * Stores the repeat-notifications switch and updates its label, except when the switch is turned
 * on while atopLockscreen() is true.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class RepeatCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    RepeatCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In that case nothing is written here; a RepeatDialogRunnable posted for 250 ms later
        // stores repeat as off, unchecks the switch and shows the dont_repeat_dialog message.
        if (isChecked && Preferences.sInstance.atopLockscreen()) {
            fragment.mHandler.postDelayed(new RepeatDialogRunnable(this), 250);
        } else {
            Preferences.sInstance.setRepeatNotifications(isChecked);
            fragment.mRepeatText.setText(isChecked ? fragment.getString(R.string.repeat) : fragment.getString(R.string.dont_repeat));
        }
    }

}
