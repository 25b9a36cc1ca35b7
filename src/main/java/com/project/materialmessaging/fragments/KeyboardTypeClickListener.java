/*
 * Handles a tap on the keyboard-type row by posting a KeyboardTypeToggleRunnable to the fragment's
 * handler, which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class KeyboardTypeClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    KeyboardTypeClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new KeyboardTypeToggleRunnable(this), 250);
    }

}
