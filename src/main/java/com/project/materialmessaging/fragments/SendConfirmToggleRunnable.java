/*
 * Flips the send-confirmation switch when SendConfirmClickListener's delayed post runs; any
 * checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class SendConfirmToggleRunnable implements Runnable {

    final SendConfirmClickListener listener;

    SendConfirmToggleRunnable(SendConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mSendConfirmSwitch.toggle();
    }

}
