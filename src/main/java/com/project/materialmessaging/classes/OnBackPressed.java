/*
 * Back-press event; swipeForce sets a flag and returns the same instance.
 */
package com.project.materialmessaging.classes;

public class OnBackPressed {
    public boolean mSwipeForce = false;

    public OnBackPressed swipeForce() {
        mSwipeForce = true;
        return this;
    }
}
