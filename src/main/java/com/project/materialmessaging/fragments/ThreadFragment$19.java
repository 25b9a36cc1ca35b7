package com.project.materialmessaging.fragments;

import android.view.View;

import com.project.materialmessaging.utils.AnimationUtils;

/**
 * Hides the group contacts panel after its animation and rebuilds the options menu to match.
 */
class ThreadFragment$19 implements AnimationUtils.OnAnimationCompleteListener {
            final com.project.materialmessaging.fragments.ThreadFragment fragment;

            ThreadFragment$19(com.project.materialmessaging.fragments.ThreadFragment fragment) {
                this.fragment = fragment;
            }

            public void animationComplete() {
                fragment.mGroupContactsContainer.setVisibility(View.GONE);

                fragment.mActivity.invalidateOptionsMenu();
            }
        }
