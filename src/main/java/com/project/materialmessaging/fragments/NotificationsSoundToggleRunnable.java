/*
 * Flips the notification-sound switch when NotificationsSoundClickListener's delayed post runs;
 * any checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class NotificationsSoundToggleRunnable implements Runnable {

    final NotificationsSoundClickListener listener;

    NotificationsSoundToggleRunnable(NotificationsSoundClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mNotificationsSoundSwitch.toggle();
    }

}
