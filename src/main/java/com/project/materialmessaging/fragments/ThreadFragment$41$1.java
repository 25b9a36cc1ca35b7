package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.managers.MessageManager;

class ThreadFragment$41$1 implements HideMmsPreviewListener {
    final /* synthetic */ ThreadFragment$41 callback;

    ThreadFragment$41$1(ThreadFragment$41 threadFragment$41) {
        this.callback = threadFragment$41;
    }

    /**
     * Attachment state is cleared only after the preview has finished hiding, so the preview does
     * not lose its data while animating.
     */
    public void onPreviewHidden() {
        MessageManager.sInstance.clear();
    }
}
