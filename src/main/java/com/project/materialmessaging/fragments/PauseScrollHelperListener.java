/*
 * When an animation starts, sets the hide-helper scroll listener to skip state change requests;
 * ResumeScrollHelperListener clears the flag when an animation completes.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

class PauseScrollHelperListener implements AnimationUtils.OnAnimationStartListener {
    final ThreadFragment fragment;

    PauseScrollHelperListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void animationStart() {
        this.fragment.mHideHelperScrollListener.skipStateChangeRequests = true;
    }
}
