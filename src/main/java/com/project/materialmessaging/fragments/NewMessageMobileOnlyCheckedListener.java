/*
 * Stores the mobile-only switch state, relabels the row as mobile_only or show_all_contacts, and
 * calls setupChips() on the fragment's context.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class NewMessageMobileOnlyCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    NewMessageMobileOnlyCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setNewMessageMobileOnly(isChecked);
        fragment.mNewMessageMobileOnlyText.setText(isChecked ? fragment.getString(R.string.mobile_only) : fragment.getString(R.string.show_all_contacts));
        // setupChips() runs after the preference write, so if it reads that setting it sees the
        // new value.
        fragment.mContext.setupChips();
    }

}
