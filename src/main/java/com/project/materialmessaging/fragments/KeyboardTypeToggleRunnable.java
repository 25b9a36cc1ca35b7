/*
 * Flips the keyboard-type switch when KeyboardTypeClickListener's delayed post runs; any
 * checked-change listener on that switch then fires.
 */
package com.project.materialmessaging.fragments;

final class KeyboardTypeToggleRunnable implements Runnable {

    final KeyboardTypeClickListener listener;

    KeyboardTypeToggleRunnable(KeyboardTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mKeyboardTypeSwitch.toggle();
    }

}
