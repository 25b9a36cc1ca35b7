/*
 * Opens the thread on screen: the activity displays it and the background is refreshed. The
 * contact image is then requested, with a listener that continues once the image arrives.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.caches.ConversationsCache;

class OpenThreadRunnable implements Runnable {
    final ThreadFragment fragment;

    OpenThreadRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        this.fragment.mActivity.displayThread();
        this.fragment.updateThreadBackground();
        ConversationsCache.sInstance.getContactImageForThread(this.fragment.mActivity, this.fragment.mThread, new OpenThreadImageListener(this));
    }
}
