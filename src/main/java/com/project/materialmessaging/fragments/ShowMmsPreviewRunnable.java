/*
 * Wraps the fragment's MMS preview display as a Runnable so it can be posted for later.
 */
package com.project.materialmessaging.fragments;

class ShowMmsPreviewRunnable implements Runnable {
    final ThreadFragment fragment;

    ShowMmsPreviewRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        this.fragment.showMmsPreview();
    }
}
