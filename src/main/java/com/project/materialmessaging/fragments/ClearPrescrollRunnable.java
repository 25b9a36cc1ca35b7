/*
 * Resets the open thread's prescroll target to -1, the value meaning there is no search-result
 * message to scroll to.
 */
package com.project.materialmessaging.fragments;

class ClearPrescrollRunnable implements Runnable {
    final PrescrollCursorCallback prescrollCallback;

    ClearPrescrollRunnable(PrescrollCursorCallback prescrollCallback) {
        this.prescrollCallback = prescrollCallback;
    }

    public void run() {
        this.prescrollCallback.fragment.mThread.prescrollToMessage = -1;
    }
}
