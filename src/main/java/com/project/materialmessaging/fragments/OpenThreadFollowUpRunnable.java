/*
 * Runs after the thread's contact image is ready: it scrolls to any message selected from search
 * and restores the draft, then reloads the adapter. The reload waits for the preference's
 * animation delay when the activity is animated, and runs immediately otherwise.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.Preferences;

class OpenThreadFollowUpRunnable implements Runnable {
    final OpenThreadImageListener imageListener;

    OpenThreadFollowUpRunnable(OpenThreadImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void run() {
        this.imageListener.openThreadRunnable.fragment.handlePrescrollFromSearchSelection();
        this.imageListener.openThreadRunnable.fragment.handleRestoreDraftSequence();
        this.imageListener.openThreadRunnable.fragment.mHandler.postDelayed(new OpenThreadReloadRunnable(this), this.imageListener.openThreadRunnable.fragment.mActivity.isAnimated() ? Preferences.sInstance.getAnimationDelay().milliseconds() : 0L);
    }
}
