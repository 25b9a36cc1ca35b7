/*
 * Flips the delivery-notification switch when DeliveryNotificationClickListener's delayed post
 * runs; toggle() then fires any checked-change listener registered on that switch.
 */
package com.project.materialmessaging.fragments;

final class DeliveryNotificationToggleRunnable implements Runnable {

    final DeliveryNotificationClickListener listener;

    DeliveryNotificationToggleRunnable(DeliveryNotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mDeliveryNotificationSwitch.toggle();
    }

}
