/*
 * Last step of opening a thread: reloads the thread fragment's adapter, posted by the follow-up
 * after any animation delay.
 */
package com.project.materialmessaging.fragments;

class OpenThreadReloadRunnable implements Runnable {
    final OpenThreadFollowUpRunnable followUpRunnable;

    OpenThreadReloadRunnable(OpenThreadFollowUpRunnable followUpRunnable) {
        this.followUpRunnable = followUpRunnable;
    }

    public void run() {
        this.followUpRunnable.imageListener.openThreadRunnable.fragment.reloadAdapter();
    }
}
