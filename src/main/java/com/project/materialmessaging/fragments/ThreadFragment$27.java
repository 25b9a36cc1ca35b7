package com.project.materialmessaging.fragments;

import com.project.materialmessaging.caches.ConversationsCache;

class ThreadFragment$27 implements Runnable {
    final /* synthetic */ ThreadFragment fragment;

    ThreadFragment$27(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    /**
     * Shows the thread and its background first, then fetches the contact image; the rest of the
     * opening sequence continues only once that image is retrieved.
     */
    public void run() {
        this.fragment.mActivity.displayThread();
        this.fragment.updateThreadBackground();
        ConversationsCache.sInstance.getContactImageForThread(this.fragment.mActivity, this.fragment.mThread, new ThreadFragment$27$1(this));
    }
}
