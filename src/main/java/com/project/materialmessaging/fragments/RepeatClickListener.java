/*
 * Handles a tap on the repeat row by posting a RepeatToggleRunnable to the fragment's handler,
 * which flips the switch 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class RepeatClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    RepeatClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new RepeatToggleRunnable(this), 250);
    }

}
