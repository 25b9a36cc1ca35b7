package com.project.materialmessaging.fragments;

class ThreadFragment$34 implements Runnable {
    final /* synthetic */ ThreadFragment fragment;

    ThreadFragment$34(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    /**
     * Deferred so the MMS preview is shown from the message queue.
     */
    public void run() {
        this.fragment.showMmsPreview();
    }
}
