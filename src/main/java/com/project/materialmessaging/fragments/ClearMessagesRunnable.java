/*
 * Wraps ThreadFragment.clearMessages in a Runnable so it can be posted to a handler and run later.
 */
package com.project.materialmessaging.fragments;

class ClearMessagesRunnable implements Runnable {
        final ThreadFragment fragment;

        ClearMessagesRunnable(ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void run() {
            fragment.clearMessages();
        }
    }
