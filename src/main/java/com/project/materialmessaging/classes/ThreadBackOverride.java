package com.project.materialmessaging.classes;

/**
 * Lets a thread screen take over back presses.
 */
public interface ThreadBackOverride {
    /**
     * @return Whether to override or not
     */
    boolean shouldOverrideBack();

    /**
     * Handles the back press
     */
    void handleBackOverride();
}
