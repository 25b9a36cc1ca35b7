/*
 * Chooses how to save the pending draft once the conversation for the chip contacts has been
 * fetched. The draft data comes from the ContactsObtainedCallback that created this object, and
 * the thread id and contacts come from its constructor.
 */
package com.project.materialmessaging.fragments;

import android.net.Uri;

import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessageThread;

import java.util.ArrayList;

class ConversationRetrievedCallback implements RetrieveConversation {
    final ContactsObtainedCallback callback;
    final int threadId;
    final ArrayList contactsFromChips;

    ConversationRetrievedCallback(ContactsObtainedCallback contactsObtainedCallback, int threadId,
                                  ArrayList contactsFromChips) {
        this.callback = contactsObtainedCallback;
        this.threadId = threadId;
        this.contactsFromChips = contactsFromChips;
    }

    @Override
    public void onConversationRetrieved(MessageThread thread) {
        // A thread with one or more messages takes the payload save with false, Uri.EMPTY and true
        // as the last flag. A count of 0 takes the new-conversation path.
        if (thread.messageCount > 0) {
            callback.fragment.saveDraftPayloadToDisk(callback.context, threadId,
                    callback.existingMessage, callback.attachmentBytes, callback.attachmentMime, callback.rawUri, false, Uri.EMPTY,
                    contactsFromChips, true);
        } else {
            callback.fragment.saveDraftForNewConversation(callback.context,
                    threadId, callback.existingMessage, callback.attachmentBytes,
                    callback.attachmentMime, callback.rawUri,
                    contactsFromChips);
        }
    }
}
