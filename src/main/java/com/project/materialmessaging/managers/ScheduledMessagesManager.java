package com.project.materialmessaging.managers;

import com.project.materialmessaging.classes.ScheduledMessage;

/**
 * Stores messages to be sent later. The caller registers the returned id with the job scheduler
 * (MaterialJobScheduler), which loads and sends the message when the time comes.
 */
public class ScheduledMessagesManager {

    public static ScheduledMessagesManager sInstance = new ScheduledMessagesManager();

    /**
     * Saves a text-only message for the comma-separated numbers and returns its database id.
     */
    public long addScheduledMessage(long time, String message, String commaSeparatedTelephones) {
        ScheduledMessage scheduledMessage = new ScheduledMessage(message, commaSeparatedTelephones, time, "", "");
        return scheduledMessage.save();
    }
}
