package com.project.materialmessaging.fragments;

class ThreadFragment$24$2 implements Runnable {
    final /* synthetic */ ThreadFragment$24 callback;

    ThreadFragment$24$2(ThreadFragment$24 callback) {
        this.callback = callback;
    }

    public void run() {
        // Runs on the toolbar's message queue, so the scroll listener re-evaluates its state after
        // the new cursor has been laid out.
        this.callback.fragment.mHideHelperScrollListener.updateState();
    }
}
