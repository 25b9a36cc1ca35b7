/*
 * Receives the conversation fetched for a clicked search result and schedules its opening on the
 * main-looper handler 250 milliseconds later, instead of opening it at once.
 */
package com.project.materialmessaging.fragments.adapters;

import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessageThread;

class RetrieveListener implements RetrieveConversation {
    final SearchItemClick click;

    RetrieveListener(SearchItemClick click) {
        this.click = click;
    }

    @Override
    public void onConversationRetrieved(MessageThread messageThread) {
        SearchAdapter.mHandler.postDelayed(new PostDelayedOpen(this, messageThread), 250l);
    }
}
