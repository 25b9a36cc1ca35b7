/*
 * Handles a tap on the send-confirmation row by posting a SendConfirmToggleRunnable to the
 * fragment's handler, which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class SendConfirmClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    SendConfirmClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new SendConfirmToggleRunnable(this), 250);
    }

}
