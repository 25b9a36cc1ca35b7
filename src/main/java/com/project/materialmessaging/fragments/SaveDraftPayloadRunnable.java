/*
 * Holds everything needed to save one draft and, when run, hands it all to the drafts manager. The
 * fields are final and fixed at construction. The byte array and the contacts list are held by
 * reference, so changes made to them before run() would reach the saved draft.
 */
package com.project.materialmessaging.fragments;

import android.content.Context;
import android.net.Uri;

import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.managers.DraftsManager;

import java.util.ArrayList;

class SaveDraftPayloadRunnable implements Runnable {
    final Context context;
    final ThreadFragment fragment;
    final boolean isNewMessageDraft;
    final String message;
    final String mime;
    final Uri rawUri;
    final int threadId;
    final Uri uriOfNewMessageDraft;
    final byte[] bytes;
    final ArrayList<Contact> contacts;

    /**
     * The constructor parameters come in a different order from saveDraft's arguments, so match
     * values by name when adding or moving a field.
     */
    SaveDraftPayloadRunnable(ThreadFragment threadFragment, int threadId, String message, byte[] bytes, String mime, Uri rawUri, boolean isNewMessageDraft, Uri uriOfNewMessageDraft, ArrayList<Contact> contacts, Context context) {
        this.fragment = threadFragment;
        this.threadId = threadId;
        this.message = message;
        this.bytes = bytes;
        this.mime = mime;
        this.rawUri = rawUri;
        this.isNewMessageDraft = isNewMessageDraft;
        this.uriOfNewMessageDraft = uriOfNewMessageDraft;
        this.contacts = contacts;
        this.context = context;
    }

    public void run() {
        // Completion is reported through DraftSavedNotifier, which shows the saved notice.
        DraftsManager.sInstance.saveDraft(this.threadId, this.message, this.bytes, this.mime, this.rawUri, this.isNewMessageDraft, this.uriOfNewMessageDraft, this.contacts, new DraftSavedNotifier(this));
    }
}
