/*
 * On a cursor change, posts work to the toolbar: a reset of the scroll helper when the thread has
 * no messages, otherwise an update of it.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;

class ScrollHelperCursorCallback implements CursorChangeCallback {
    final ThreadFragment fragment;

    ScrollHelperCursorCallback(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void onCursorChanged() {
        if (this.fragment.mAdapter.getCursor().getCount() == 0) {
            // Posting runs the work later on the UI thread instead of inside this callback.
            this.fragment.mActivity.mToolbar.post(new ResetScrollHelperRunnable(this));
        } else {
            this.fragment.mActivity.mToolbar.post(new UpdateScrollHelperRunnable(this));
        }
    }
}
