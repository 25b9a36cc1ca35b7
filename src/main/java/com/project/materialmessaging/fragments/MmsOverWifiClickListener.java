/*
 * Handles a tap on the MMS-over-Wi-Fi row by posting a MmsOverWifiToggleRunnable to the fragment's
 * handler, which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class MmsOverWifiClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    MmsOverWifiClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new MmsOverWifiToggleRunnable(this), 250);
    }

}
