package com.project.materialmessaging.fragments;

import android.view.View;

import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.utils.AnimationUtils;

class HideMmsPreviewAnimationListener implements AnimationUtils.OnAnimationCompleteListener {
    final ThreadFragment fragment;
    final HideMmsPreviewListener hideMmsPreviewListener;

    HideMmsPreviewAnimationListener(ThreadFragment threadFragment, HideMmsPreviewListener hideMmsPreviewListener) {
        this.fragment = threadFragment;
        this.hideMmsPreviewListener = hideMmsPreviewListener;
    }

    /**
     * Hides the preview and only then, on a later post, tells the listener; if
     * the container no longer exists, the listener is never called.
     */
    public void animationComplete() {
        // With a null container the listener is skipped, so a clearing listener leaves the
        // attachment in place.
        if (this.fragment.mMmsImagePreviewContainer != null) {
            this.fragment.mMmsImagePreviewContainer.setVisibility(View.GONE);
            // The post runs after the visibility change, so the listener finds the preview already
            // gone.
            this.fragment.mMmsImagePreviewContainer.post(new NotifyPreviewHiddenRunnable(this));
        }
    }
}
