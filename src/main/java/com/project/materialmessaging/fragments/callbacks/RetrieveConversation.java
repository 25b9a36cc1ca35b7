package com.project.materialmessaging.fragments.callbacks;

import com.project.materialmessaging.fragments.classes.MessageThread;

/**
 * Answer of ConversationsCache.getFresh, on the main thread.
 */
public interface RetrieveConversation {
    /**
     * Threads compare equal by id alone, so this one can replace a stored instance.
     */
    void onConversationRetrieved(MessageThread thread);
}
