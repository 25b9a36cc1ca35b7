package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class MmsOverWifiCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    MmsOverWifiCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The notice is queued only when turning the option on and only while
        // getMmsOverWifiDialogShown() is false; that call sets the flag, so the notice shows once.
        if (isChecked && !Preferences.sInstance.getMmsOverWifiDialogShown()) {
            fragment.mHandler.postDelayed(new MmsOverWifiDialogRunnable(this), 250);
        }
        // The setting is saved at once, whether or not the dialog was queued.
        Preferences.sInstance.setSprintMmsOverWifi(isChecked);
        fragment.mMmsOverWifiText.setText(isChecked ? fragment.getString(R.string.disable_sprint_mms_over_wifi) : fragment.getString(R.string.enable_sprint_mms_over_wifi));
    }

}
