/*
 * Flips the heads-up notifications switch when HeadsUpClickListener's delayed post runs; any
 * checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class HeadsUpToggleRunnable implements Runnable {

    final HeadsUpClickListener listener;

    HeadsUpToggleRunnable(HeadsUpClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mHeadsUpNotificationsSwitch.toggle();
    }

}
