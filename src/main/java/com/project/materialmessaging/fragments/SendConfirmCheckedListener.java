/*
 * Persists the send-confirmation switch's checked state through Preferences and relabels the
 * fragment's send-confirm text to match.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class SendConfirmCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    SendConfirmCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setSendConfirm(isChecked);
        // Checked shows confirm_after_sending and unchecked shows no_confirmation, mirroring the
        // value just stored.
        fragment.mSendConfirmText.setText(isChecked ? fragment.getString(R.string.confirm_after_sending) : fragment.getString(R.string.no_confirmation));
    }

}
