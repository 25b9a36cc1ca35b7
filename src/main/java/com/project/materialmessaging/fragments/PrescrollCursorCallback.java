/*
 * After the thread cursor changes, scrolls the list to the message the thread asked to prescroll
 * to, then posts a runnable that clears that request.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;

class PrescrollCursorCallback implements CursorChangeCallback {
    final ThreadFragment fragment;

    PrescrollCursorCallback(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void onCursorChanged() {
        // The position is looked up in the adapter's current cursor, so this depends on the new
        // cursor being in place.
        this.fragment.mList.scrollToPosition(ThreadCache.sInstance.findPositionOfMessageId(this.fragment.mAdapter.getCursor(), this.fragment.mThread.prescrollToMessage));
        this.fragment.mHandler.post(new ClearPrescrollRunnable(this));
    }
}
