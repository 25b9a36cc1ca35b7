package com.project.materialmessaging.fragments;

/**
 * Clears the shown messages when posted.
 */
class ThreadFragment$2 implements Runnable {
        final com.project.materialmessaging.fragments.ThreadFragment fragment;

        ThreadFragment$2(com.project.materialmessaging.fragments.ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void run() {
            fragment.clearMessages();
        }
    }
