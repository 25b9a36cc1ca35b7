/*
 * Handles a tap on the font row by posting a FontSpinnerClickRunnable to the fragment's handler,
 * which opens the font spinner 250 ms after the click.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class FontClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    FontClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new FontSpinnerClickRunnable(this), 250);
    }

}
