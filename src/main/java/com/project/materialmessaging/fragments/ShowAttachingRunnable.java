/*
 * Switches the attach control to its attaching child, and does nothing when the switcher is null.
 */
package com.project.materialmessaging.fragments;

class ShowAttachingRunnable implements Runnable {
    final ThreadFragment fragment;

    ShowAttachingRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        if (this.fragment.mAttachSwitcher != null) {
            this.fragment.mAttachSwitcher.setDisplayedChild(ThreadFragment.ATTACHING);
        }
    }
}
