package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

class ThreadFragment$32 implements AnimationUtils.OnAnimationStartListener {
    final /* synthetic */ ThreadFragment fragment;

    ThreadFragment$32(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void animationStart() {
        // Blocks scroll-driven show/hide changes while the animation runs; the matching complete
        // listener turns this back off.
        this.fragment.mHideHelperScrollListener.skipStateChangeRequests = true;
    }
}
