/*
 * Empties the thread's composer: the editor text is cleared at once, while attachment state is
 * cleared only after the preview has hidden.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.managers.MessageManager;

class ClearComposerRunnable implements Runnable {
    final ThreadFragment fragment;

    ClearComposerRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void run() {
        if (MessageManager.sInstance.hasNonTextAttachment()) {
            // MessageManager is cleared in the listener once hiding completes.
            this.fragment.hideMmsPreview(true, new ClearComposerPreviewListener(this));
        }
        this.fragment.mEditor.setText("");
    }
}
