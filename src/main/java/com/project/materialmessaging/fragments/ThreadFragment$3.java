package com.project.materialmessaging.fragments;

class ThreadFragment$3 implements Runnable {
    final /* synthetic */ ThreadFragment fragment;

    ThreadFragment$3(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    /**
     * Deferred so the chips are shown once this runnable reaches the queue.
     */
    public void run() {
        this.fragment.mChipsManager.showChips();
    }
}
