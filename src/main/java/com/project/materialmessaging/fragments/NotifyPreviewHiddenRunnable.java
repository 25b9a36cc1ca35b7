/*
 * Tells the animation listener's callback that the attachment preview is hidden. Nothing happens
 * when no callback was given.
 */
package com.project.materialmessaging.fragments;

class NotifyPreviewHiddenRunnable implements Runnable {
    final HideMmsPreviewAnimationListener animationListener;

    NotifyPreviewHiddenRunnable(HideMmsPreviewAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void run() {
        if (this.animationListener.hideMmsPreviewListener != null) {
            this.animationListener.hideMmsPreviewListener.onPreviewHidden();
        }
    }
}
