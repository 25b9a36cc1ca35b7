/*
 * Handles a tap on the heads-up row by posting a HeadsUpToggleRunnable to the fragment's handler,
 * which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class HeadsUpClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    HeadsUpClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new HeadsUpToggleRunnable(this), 250);
    }

}
