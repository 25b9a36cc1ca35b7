package com.project.materialmessaging.fragments.classes;

/**
 * Posted when a message is sent or saved; the conversation list scrolls to the top on its next
 * cursor count change.
 */
public class ScrollToTopOnCursorChange {
}
