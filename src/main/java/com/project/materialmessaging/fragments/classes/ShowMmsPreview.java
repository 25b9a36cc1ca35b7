package com.project.materialmessaging.fragments.classes;

/**
 * Posted (sticky) when an attachment is ready. ThreadFragment shows its preview if the thread it
 * was picked for is open, or whatever is open when override is set.
 */
public class ShowMmsPreview {

    public final boolean override;
    public final int threadId;

    public ShowMmsPreview(int threadId) {
        this.override = false;
        this.threadId = threadId;
    }

    /**
     * Sets threadId to -1, the id MessageThread gives a thread not yet saved.
     */
    public ShowMmsPreview(boolean override) {
        this.override = override;
        this.threadId = -1;
    }
}
