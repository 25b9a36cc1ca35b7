/*
 * Runs after the MMS attachment preview has finished hiding, and only then clears the shared
 * MessageManager composer state, so the attachment data outlives the hide animation.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.managers.MessageManager;

class ClearComposerPreviewListener implements HideMmsPreviewListener {
    final ClearComposerRunnable clearComposerRunnable;

    ClearComposerPreviewListener(ClearComposerRunnable clearComposerRunnable) {
        this.clearComposerRunnable = clearComposerRunnable;
    }

    public void onPreviewHidden() {
        MessageManager.sInstance.clear();
    }
}
