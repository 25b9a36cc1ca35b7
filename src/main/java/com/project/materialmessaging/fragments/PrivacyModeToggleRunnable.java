/*
 * Flips the privacy-mode switch when PrivacyModeClickListener's delayed post runs; any
 * checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class PrivacyModeToggleRunnable implements Runnable {

    final PrivacyModeClickListener listener;

    PrivacyModeToggleRunnable(PrivacyModeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mPrivacyModeSwitch.toggle();
    }

}
