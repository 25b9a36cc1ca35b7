package com.project.materialmessaging.fragments;

import android.view.View;

import com.project.materialmessaging.utils.AnimationUtils;

/**
 * Same steps as HideGroupContactsListener; the container and activity must still exist when the
 * animation ends.
 */
class GroupContactsFadedListener implements AnimationUtils.OnAnimationCompleteListener {
    final ThreadFragment fragment;

    GroupContactsFadedListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void animationComplete() {
        // Once the collapse animation ends the container stops taking layout
        // space, and the options menu is rebuilt to match.
        this.fragment.mGroupContactsContainer.setVisibility(View.GONE);
        this.fragment.mActivity.invalidateOptionsMenu();
    }
}
