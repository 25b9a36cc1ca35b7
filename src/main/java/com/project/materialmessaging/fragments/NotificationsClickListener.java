/*
 * Handles a tap on the notifications row by posting a NotificationsToggleRunnable to the
 * fragment's handler, which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class NotificationsClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    NotificationsClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new NotificationsToggleRunnable(this), 250);
    }

}
