/*
 * Returns the attach control to its ready-to-attach child, the counterpart of
 * ShowAttachingRunnable, and skips the change when the switcher is null.
 */
package com.project.materialmessaging.fragments;

class ShowReadyToAttachRunnable implements Runnable {
    final ThreadFragment fragment;

    ShowReadyToAttachRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        if (this.fragment.mAttachSwitcher != null) {
            this.fragment.mAttachSwitcher.setDisplayedChild(ThreadFragment.READY_TO_ATTACH);
        }
    }
}
