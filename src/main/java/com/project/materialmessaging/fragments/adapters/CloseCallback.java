/*
 * Runs once the search view has closed: it copies the clicked message id into the retrieved thread
 * as its scroll target, then loads that thread.
 */
package com.project.materialmessaging.fragments.adapters;

import com.project.materialmessaging.fragments.callbacks.CloseSearchCallback;

class CloseCallback implements CloseSearchCallback {
    final PostDelayedOpen openTask;

    CloseCallback(PostDelayedOpen openTask) {
        this.openTask = openTask;
    }

    @Override
    public void onSearchClosed() {
        openTask.messageThread.prescrollToMessage = openTask.listener.click.mMessageId;
        ConversationsAdapter.loadThread(openTask.messageThread);
    }
}
