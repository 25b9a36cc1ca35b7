/*
 * Flips the notification-vibration switch when NotificationsVibrationClickListener's delayed post
 * runs; any checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class NotificationsVibrationToggleRunnable implements Runnable {

    final NotificationsVibrationClickListener listener;

    NotificationsVibrationToggleRunnable(NotificationsVibrationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mNotificationsVibrationSwitch.toggle();
    }

}
