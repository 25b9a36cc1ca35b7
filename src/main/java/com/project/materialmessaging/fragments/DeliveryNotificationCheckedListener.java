/*
 * Persists the delivery-notification switch's checked state through the Preferences singleton and
 * relabels the fragment's delivery-notification text to match.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

final class DeliveryNotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationDrawerFragment fragment;

    DeliveryNotificationCheckedListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.sInstance.setDeliveryNotification(isChecked);
        // Checked shows the backup_alerts string and unchecked shows no_alerts, so the label
        // matches the value just saved.
        fragment.mDeliveryNotificationText.setText(isChecked ? fragment.getString(R.string.backup_alerts) : fragment.getString(R.string.no_alerts));
    }

}
