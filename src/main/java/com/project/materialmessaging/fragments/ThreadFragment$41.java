package com.project.materialmessaging.fragments;

import com.project.materialmessaging.managers.MessageManager;

class ThreadFragment$41 implements Runnable {
    final /* synthetic */ ThreadFragment fragment;

    ThreadFragment$41(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        // With an attachment, the preview is hidden with animation and clearing waits for it; the
        // editor text is cleared either way.
        if (MessageManager.sInstance.hasNonTextAttachment()) {
            this.fragment.hideMmsPreview(true, new ThreadFragment$41$1(this));
        }
        this.fragment.mEditor.setText("");
    }
}
