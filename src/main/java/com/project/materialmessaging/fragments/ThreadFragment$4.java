package com.project.materialmessaging.fragments;

import android.content.Context;
import android.net.Uri;

import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.managers.DraftsManager;

import java.util.ArrayList;

/**
 * Carries every piece of draft state captured at save time into a single saveDraft call; the
 * fields hold what was passed in, so later edits to the editor do not change the draft being
 * saved.
 */
class ThreadFragment$4 implements Runnable {
    final /* synthetic */ Context val$context;
    final /* synthetic */ ThreadFragment fragment;
    final /* synthetic */ boolean val$isNewMessageDraft;
    final /* synthetic */ String val$message;
    final /* synthetic */ String val$mime;
    final /* synthetic */ Uri val$rawUri;
    final /* synthetic */ int val$threadId;
    final /* synthetic */ Uri val$uriOfNewMessageDraft;
    final /* synthetic */ byte[] val$bytes;
    final /* synthetic */ ArrayList<Contact> val$contacts;

    ThreadFragment$4(ThreadFragment threadFragment, int i, String str, byte[] bArr, String str2, Uri uri, boolean z, Uri uri2, ArrayList<Contact> arrayList, Context context) {
        this.fragment = threadFragment;
        this.val$threadId = i;
        this.val$message = str;
        this.val$bytes = bArr;
        this.val$mime = str2;
        this.val$rawUri = uri;
        this.val$isNewMessageDraft = z;
        this.val$uriOfNewMessageDraft = uri2;
        this.val$contacts = arrayList;
        this.val$context = context;
    }

    public void run() {
        // Completion is reported through ThreadFragment$4$1, which shows the saved notice.
        DraftsManager.sInstance.saveDraft(this.val$threadId, this.val$message, this.val$bytes, this.val$mime, this.val$rawUri, this.val$isNewMessageDraft, this.val$uriOfNewMessageDraft, this.val$contacts, new ThreadFragment$4$1(this));
    }
}
