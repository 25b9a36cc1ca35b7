/*
 * Asks the scroll listener that hides the helper to update its state, posted by the scroll-helper
 * cursor callback.
 */
package com.project.materialmessaging.fragments;

class UpdateScrollHelperRunnable implements Runnable {
    final ScrollHelperCursorCallback cursorCallback;

    UpdateScrollHelperRunnable(ScrollHelperCursorCallback cursorCallback) {
        this.cursorCallback = cursorCallback;
    }

    public void run() {
        this.cursorCallback.fragment.mHideHelperScrollListener.updateState();
    }
}
