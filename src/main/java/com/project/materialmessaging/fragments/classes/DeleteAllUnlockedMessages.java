package com.project.materialmessaging.fragments.classes;

/**
 * Posted when the user confirms deleting a thread; its locked messages are kept.
 */
public class DeleteAllUnlockedMessages {

    /**
     * Same numbering as MessageThread.id, where a thread not yet saved has -1.
     */
    public final int threadId;

    public DeleteAllUnlockedMessages(int threadId) {
        this.threadId = threadId;
    }
}
