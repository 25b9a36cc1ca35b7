/*
 * Undoes a repeat request made while atopLockscreen() is true: it stores repeat as off, relabels
 * and unchecks the switch, then builds and shows the dont_repeat_dialog message in one show()
 * call.
 */
package com.project.materialmessaging.fragments;

import android.app.AlertDialog;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class RepeatDialogRunnable implements Runnable {

    final RepeatCheckedListener listener;

    RepeatDialogRunnable(RepeatCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Preferences.sInstance.setRepeatNotifications(false);
        listener.fragment.mRepeatText.setText(listener.fragment.getString(R.string.dont_repeat));
        // If RepeatCheckedListener is on this switch, setChecked(false) re-enters it with false,
        // which takes the else branch and posts nothing, so the reset does not loop.
        listener.fragment.mRepeatSwitch.setChecked(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.fragment.mContext, R.style.CustomDialogTheme);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dont_repeat_dialog);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

}
