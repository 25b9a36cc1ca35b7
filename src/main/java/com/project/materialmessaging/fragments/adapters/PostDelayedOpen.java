/*
 * Runs on the main handler after the retrieve listener's delay and asks the clicked row's fragment
 * to close search, passing a callback that opens the thread afterwards.
 */
package com.project.materialmessaging.fragments.adapters;

import com.project.materialmessaging.fragments.classes.MessageThread;

class PostDelayedOpen implements Runnable {
    final MessageThread messageThread;
    final RetrieveListener listener;

    PostDelayedOpen(RetrieveListener listener, MessageThread messageThread) {
        this.listener = listener;
        this.messageThread = messageThread;
    }

    @Override
    public void run() {
        listener.click.holder.mFragment.closeSearch(new CloseCallback(this));
    }
}
