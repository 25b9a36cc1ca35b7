package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

class ThreadFragment$33 implements AnimationUtils.OnAnimationCompleteListener {
    final /* synthetic */ ThreadFragment fragment;

    ThreadFragment$33(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void animationComplete() {
        // Re-enables the scroll-driven state changes that the start listener suspended; without
        // this the helper stays frozen.
        this.fragment.mHideHelperScrollListener.skipStateChangeRequests = false;
    }
}
