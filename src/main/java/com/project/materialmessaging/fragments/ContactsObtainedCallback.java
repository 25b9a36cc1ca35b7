/*
 * Continues a pending send once the contacts typed as chips have been resolved. It hides the
 * chips, asks MessageManager for the thread id of those contacts and requests a fresh copy of that
 * thread from the conversation cache. The draft text, attachment bytes, MIME type and raw URI
 * captured at construction are carried through to ConversationRetrievedCallback, which reads them
 * back when it saves the draft.
 */
package com.project.materialmessaging.fragments;

import android.content.Context;
import android.net.Uri;

import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.listeners.GetContactsFromChips;
import com.project.materialmessaging.managers.ChipsManager;
import com.project.materialmessaging.managers.MessageManager;

import java.util.ArrayList;

class ContactsObtainedCallback implements GetContactsFromChips {
    final ThreadFragment fragment;
    final ChipsManager chipsManager;
    final Context context;
    final String existingMessage;
    final byte[] attachmentBytes;
    final String attachmentMime;
    final Uri rawUri;

    ContactsObtainedCallback(ThreadFragment threadFragment, ChipsManager chipsManager, Context context, String existingMessage,
                             byte[] attachmentBytes, String attachmentMime, Uri rawUri) {
        this.fragment = threadFragment;
        this.chipsManager = chipsManager;
        this.context = context;
        this.existingMessage = existingMessage;
        this.attachmentBytes = attachmentBytes;
        this.attachmentMime = attachmentMime;
        this.rawUri = rawUri;
    }

    @Override
    public void onContactsObtained(ArrayList contacts) {
        chipsManager.hideChips();
        int threadId = MessageManager.sInstance.getThreadIdForContacts(contacts);
        // The fresh thread returned here lets ConversationRetrievedCallback choose between the
        // existing-conversation save and the new-conversation save.
        ConversationsCache.sInstance.getFresh(context, threadId, new ConversationRetrievedCallback(this, threadId, contacts));
    }
}
