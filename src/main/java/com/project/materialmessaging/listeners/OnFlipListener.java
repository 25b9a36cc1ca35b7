package com.project.materialmessaging.listeners;

/**
 * Interface used for when a view has been adjusted for a flipping animation
 */
public interface OnFlipListener {
    void onFlipEnd();
}
