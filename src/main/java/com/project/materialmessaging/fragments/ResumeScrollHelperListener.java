/*
 * When an animation completes, lets the hide-helper scroll listener act on state change requests
 * again, undoing the pause set by PauseScrollHelperListener.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

class ResumeScrollHelperListener implements AnimationUtils.OnAnimationCompleteListener {
    final ThreadFragment fragment;

    ResumeScrollHelperListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void animationComplete() {
        this.fragment.mHideHelperScrollListener.skipStateChangeRequests = false;
    }
}
