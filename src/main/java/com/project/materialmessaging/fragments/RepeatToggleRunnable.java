/*
 * Flips the repeat switch when RepeatClickListener's delayed post runs; any checked-change
 * listener on it then fires.
 */
package com.project.materialmessaging.fragments;

final class RepeatToggleRunnable implements Runnable {

    final RepeatClickListener listener;

    RepeatToggleRunnable(RepeatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mRepeatSwitch.toggle();
    }

}
