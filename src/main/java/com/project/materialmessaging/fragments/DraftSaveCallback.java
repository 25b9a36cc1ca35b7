/*
 * Holds the data needed to save and send a draft. Once the default messaging app check succeeds,
 * it schedules a DraftSaveTask that reads these fields back. All fields are final and set only in
 * the constructor, so the task sees the values captured at that moment.
 */
package com.project.materialmessaging.fragments;

import android.content.Context;
import android.net.Uri;

import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.Preferences;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class DraftSaveCallback implements DefaultMessagingAppStatusManager.DefaultMessagingAppResult {
    final Context context;
    final String message;
    final byte[] attachment;
    final String mimeType;
    final Uri rawUri;
    final ThreadFragment fragment;
    final int threadId;
    final ArrayList contacts;

    DraftSaveCallback(ThreadFragment threadFragment, ArrayList contacts, int threadId, Context context, String message, byte[] attachment, String mimeType, Uri rawUri) {
        this.fragment = threadFragment;
        this.contacts = contacts;
        this.threadId = threadId;
        this.context = context;
        this.message = message;
        this.attachment = attachment;
        this.mimeType = mimeType;
        this.rawUri = rawUri;
    }

    @Override
    public void isDefaultMessagingApp() {
        // The task waits for the animation delay preference, converted to milliseconds, on the
        // shared scheduled executor. Only the isDefaultMessagingApp result schedules it here.
        ExecutorManager.mScheduled.schedule(new DraftSaveTask(this), Preferences.sInstance.getAnimationDelay().milliseconds(), TimeUnit.MILLISECONDS);
    }
}
