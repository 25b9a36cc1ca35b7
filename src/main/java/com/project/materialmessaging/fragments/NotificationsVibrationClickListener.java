/*
 * Handles a tap on the notification-vibration row by posting a
 * NotificationsVibrationToggleRunnable to the fragment's handler, which flips the switch 250 ms
 * after the click.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class NotificationsVibrationClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    NotificationsVibrationClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new NotificationsVibrationToggleRunnable(this), 250);
    }

}
