package com.project.materialmessaging.fragments;

/**
 * Sends the captured payload when posted to the handler.
 */
class ThreadFragment$12 implements Runnable {
        final com.project.materialmessaging.fragments.ThreadFragment fragment;
        final com.project.materialmessaging.fragments.classes.MessagePayload messagePayload;

        ThreadFragment$12(com.project.materialmessaging.fragments.ThreadFragment fragment, com.project.materialmessaging.fragments.classes.MessagePayload messagePayload) {
            this.fragment = fragment;
            this.messagePayload = messagePayload;
        }

        public void run() {
            fragment.sendMessage(messagePayload);
        }
    }
