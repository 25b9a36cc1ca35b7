package com.project.materialmessaging.fragments.classes;

/**
 * Posted when a message of a thread changed box (sent, failed); the open thread reloads.
 */
public class ThreadUpdate {

    /**
     * Same numbering as MessageThread.id, whose unsaved value is -1.
     */
    public final int threadId;

    public ThreadUpdate(int threadId) {
        this.threadId = threadId;
    }
}
