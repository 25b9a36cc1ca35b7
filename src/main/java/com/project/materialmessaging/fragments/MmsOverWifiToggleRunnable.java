/*
 * Flips the MMS-over-Wi-Fi switch when MmsOverWifiClickListener's delayed post runs; any
 * checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class MmsOverWifiToggleRunnable implements Runnable {

    final MmsOverWifiClickListener listener;

    MmsOverWifiToggleRunnable(MmsOverWifiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mMmsOverWifiSwitch.toggle();
    }

}
