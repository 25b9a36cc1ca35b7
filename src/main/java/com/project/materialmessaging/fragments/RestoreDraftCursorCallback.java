/*
 * Restores the thread's draft once the message cursor has changed, so the draft is applied only
 * after the list has its data.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;

class RestoreDraftCursorCallback implements CursorChangeCallback {
    final ThreadFragment fragment;

    RestoreDraftCursorCallback(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void onCursorChanged() {
        this.fragment.restoreDraft();
    }
}
