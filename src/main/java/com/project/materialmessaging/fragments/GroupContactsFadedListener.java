package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

class GroupContactsFadedListener implements AnimationUtils.OnAnimationCompleteListener {
    final ThreadFragment fragment;

    GroupContactsFadedListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void animationComplete() {
        // 8 is View.GONE; once the collapse animation ends the container stops taking layout
        // space, and the options menu is rebuilt to match.
        this.fragment.mGroupContactsContainer.setVisibility(8);
        this.fragment.mActivity.invalidateOptionsMenu();
    }
}
