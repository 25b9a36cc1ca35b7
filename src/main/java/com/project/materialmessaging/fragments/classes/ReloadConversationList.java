package com.project.materialmessaging.fragments.classes;

/**
 * Posted when conversations were deleted; the conversation list reloads its cursor.
 */
public class ReloadConversationList {
}
