package com.project.materialmessaging.fragments.classes;

/**
 * Posted when a conversation's messages or marks changed; the conversation list redraws.
 */
public class NotifyConversationUpdated {
}
