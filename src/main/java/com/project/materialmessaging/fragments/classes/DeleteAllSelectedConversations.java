package com.project.materialmessaging.fragments.classes;

import java.util.ArrayList;

/**
 * Posted when the user confirms deleting the selected conversations (their thread ids).
 */
public class DeleteAllSelectedConversations {

    /**
     * A raw list, so element types are not checked; readers cast each element.
     */
    public final ArrayList conversations;

    public DeleteAllSelectedConversations(ArrayList conversations) {
        this.conversations = conversations;
    }
}
