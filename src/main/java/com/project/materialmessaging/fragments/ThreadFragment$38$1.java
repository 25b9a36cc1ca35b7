package com.project.materialmessaging.fragments;

class ThreadFragment$38$1 implements Runnable {
    final /* synthetic */ ThreadFragment$38 callback;

    ThreadFragment$38$1(ThreadFragment$38 threadFragment$38) {
        this.callback = threadFragment$38;
    }

    /**
     * The hide listener is optional, so null means nobody waits for the preview to close.
     */
    public void run() {
        if (this.callback.val$hideMmsPreviewListener != null) {
            this.callback.val$hideMmsPreviewListener.onPreviewHidden();
        }
    }
}
