/*
 * Handles a tap on the notification-sound row by posting a NotificationsSoundToggleRunnable to the
 * fragment's handler, which flips the switch 250 ms after the click.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class NotificationsSoundClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    NotificationsSoundClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new NotificationsSoundToggleRunnable(this), 250);
    }

}
