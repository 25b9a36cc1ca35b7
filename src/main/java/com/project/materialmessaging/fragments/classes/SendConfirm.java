package com.project.materialmessaging.fragments.classes;

/**
 * Posted when the user confirms a send; ThreadFragment goes on sending the payload.
 */
public class SendConfirm {

    /**
     * The payload reference is stored as given, so its public fields stay changeable through this
     * event.
     */
    public final MessagePayload mPayload;

    public SendConfirm(MessagePayload payload) {
        mPayload = payload;
    }
}
