package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.Preferences;

class ThreadFragment$27$1$1 implements Runnable {
    final /* synthetic */ ThreadFragment$27$1 listener;

    ThreadFragment$27$1$1(ThreadFragment$27$1 threadFragment$27$1) {
        this.listener = threadFragment$27$1;
    }

    public void run() {
        // Prescroll and draft restore run first so they are in place before the adapter reload
        // that follows.
        this.listener.callback.fragment.handlePrescrollFromSearchSelection();
        this.listener.callback.fragment.handleRestoreDraftSequence();
        // The reload waits one animation delay when the activity animates and runs at once (0 ms)
        // when it does not.
        this.listener.callback.fragment.mHandler.postDelayed(new ThreadFragment$27$1$1$1(this), this.listener.callback.fragment.mActivity.isAnimated() ? Preferences.sInstance.getAnimationDelay().milliseconds() : 0L);
    }
}
