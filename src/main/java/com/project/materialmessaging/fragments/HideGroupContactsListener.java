/*
 * After the group contacts hide animation ends, removes the container from layout with GONE and
 * invalidates the options menu so the activity rebuilds it to match the new visibility.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

import com.project.materialmessaging.utils.AnimationUtils;

class HideGroupContactsListener implements AnimationUtils.OnAnimationCompleteListener {
            final ThreadFragment fragment;

            HideGroupContactsListener(ThreadFragment fragment) {
                this.fragment = fragment;
            }

            public void animationComplete() {
                fragment.mGroupContactsContainer.setVisibility(View.GONE);

                fragment.mActivity.invalidateOptionsMenu();
            }
        }
