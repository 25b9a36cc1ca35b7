package com.project.materialmessaging.listeners;

/**
 * Interface to listen to when telephones have been retrieved from the chips
 */
public interface GetTelephonesFromChips {
    /**
     * Receives the normalized chip numbers joined with commas, posted to the main thread.
     */
    void onTelephonesRetrieved(String telephones);
}
