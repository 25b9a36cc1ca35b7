/*
 * Attaches a FontItemSelectedListener to the fragment's font spinner when run; if the spinner is
 * still null, no selection listener is set. The new listener keeps this runnable only to reach the
 * fragment.
 */
package com.project.materialmessaging.fragments;

final class FontSpinnerRunnable implements Runnable {

    final NavigationDrawerFragment fragment;

    FontSpinnerRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.mFontSpinner != null) {
            fragment.mFontSpinner.setOnItemSelectedListener(new FontItemSelectedListener(this));
        }
    }

}
