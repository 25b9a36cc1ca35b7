/*
 * Sends one captured payload through the thread fragment when run, so a send can be posted to a
 * handler instead of being done at once.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.classes.MessagePayload;

class SendPayloadRunnable implements Runnable {
        final ThreadFragment fragment;
        final MessagePayload messagePayload;

        SendPayloadRunnable(ThreadFragment fragment, MessagePayload messagePayload) {
            this.fragment = fragment;
            this.messagePayload = messagePayload;
        }

        public void run() {
            fragment.sendMessage(messagePayload);
        }
    }
