/*
 * When the thread's cursor changes, treats sending as finished: cancels the pending
 * mSendingDelayChecker runnable and returns the send switcher to READY_TO_SEND.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;

class SendingDoneCursorCallback implements CursorChangeCallback {
        final ThreadFragment fragment;

        SendingDoneCursorCallback(ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void onCursorChanged() {
            fragment.mHandler.removeCallbacks(fragment.mSendingDelayChecker);

            // The null check covers views already reset, and the child check skips setting a child
            // that is already shown.
            if ((fragment.mSendSwitcher != null) && (fragment.mSendSwitcher.getDisplayedChild() != ThreadFragment.READY_TO_SEND)) {
                fragment.mSendSwitcher.setDisplayedChild(ThreadFragment.READY_TO_SEND);
            }
        }
    }
