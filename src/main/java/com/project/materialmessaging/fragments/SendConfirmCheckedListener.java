package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

/**
 * Persists the send-confirm switch state and relabels it; the label always follows the saved
 * value.
 */
final class SendConfirmCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    SendConfirmCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton c, boolean b) {
        Preferences.sInstance.setSendConfirm(b);
        fragment.mSendConfirmText.setText(b ? fragment.getString(R.string.confirm_after_sending) : fragment.getString(R.string.no_confirmation));
    }

}
