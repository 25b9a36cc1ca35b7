/*
 * Holds only a private 60-second delay constant, in milliseconds.
 */
package com.project.materialmessaging.utils;

public class SendRegularNotification {

    private final static int REPLAY_DELAY = 60 * 1000;
}
