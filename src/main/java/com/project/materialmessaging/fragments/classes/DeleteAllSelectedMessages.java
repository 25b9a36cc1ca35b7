package com.project.materialmessaging.fragments.classes;

import java.util.ArrayList;

/**
 * Posted when the user confirms deleting the selected messages (their uri strings) of a thread.
 */
public class DeleteAllSelectedMessages {

    /**
     * A raw list, so element types are not checked; threadId is the thread all of them belong to.
     */
    public final ArrayList selectedMessages;
    public final int threadId;

    public DeleteAllSelectedMessages(ArrayList selectedMessages, int threadId) {
        this.selectedMessages = selectedMessages;
        this.threadId = threadId;
    }
}
