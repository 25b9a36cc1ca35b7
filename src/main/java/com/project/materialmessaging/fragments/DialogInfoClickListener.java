/*
 * Handles a tap on the info row by posting an InfoDialogRunnable to the fragment's handler, so the
 * info dialog opens 250 ms after the click.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

final class DialogInfoClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    DialogInfoClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mHandler.postDelayed(new InfoDialogRunnable(this), 250);
    }

}
