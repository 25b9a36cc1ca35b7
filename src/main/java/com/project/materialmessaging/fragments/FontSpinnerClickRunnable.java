/*
 * Opens the font spinner by simulating a click on it when FontClickListener's delayed post runs.
 */
package com.project.materialmessaging.fragments;

final class FontSpinnerClickRunnable implements Runnable {

    final FontClickListener listener;

    FontSpinnerClickRunnable(FontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mFontSpinner.performClick();
    }

}
