/*
 * Handles a tap on the delivery-notification row by posting a DeliveryNotificationToggleRunnable
 * to the fragment's handler, which flips the switch 250 ms after the click rather than during it.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class DeliveryNotificationClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    DeliveryNotificationClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new DeliveryNotificationToggleRunnable(this), 250);
    }

}
