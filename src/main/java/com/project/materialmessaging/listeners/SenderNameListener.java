package com.project.materialmessaging.listeners;

/**
 * Listener interface used for when a sender name has been retrieved
 */
public interface SenderNameListener {
    void onSenderNameRetrieved(String name);
}
