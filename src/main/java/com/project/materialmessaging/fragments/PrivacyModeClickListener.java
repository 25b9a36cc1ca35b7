/*
 * Handles a tap on the privacy-mode row by posting a PrivacyModeToggleRunnable to the fragment's
 * handler, which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class PrivacyModeClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    PrivacyModeClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new PrivacyModeToggleRunnable(this), 250);
    }

}
