/*
 * Flips the master notifications switch when NotificationsClickListener's delayed post runs; any
 * checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class NotificationsToggleRunnable implements Runnable {

    final NotificationsClickListener listener;

    NotificationsToggleRunnable(NotificationsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mNotificationsSwitch.toggle();
    }

}
