package com.project.materialmessaging.fragments.callbacks;

/**
 * Run once the conversation search has faded out.
 */
public interface CloseSearchCallback {
    /**
     * Takes no arguments; implementers carry any state they need afterwards.
     */
    void onSearchClosed();
}
