/*
 * Shows the recipient chips through the fragment's chips manager when posted as a Runnable.
 */
package com.project.materialmessaging.fragments;

class ShowRecipientChipsRunnable implements Runnable {
    final ThreadFragment fragment;

    ShowRecipientChipsRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        this.fragment.mChipsManager.showChips();
    }
}
