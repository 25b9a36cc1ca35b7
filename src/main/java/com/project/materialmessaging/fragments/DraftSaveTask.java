/*
 * Adds an outbox SMS row for the draft, then saves the draft payload linked to that row. It first
 * clears the cached conversation for the thread and posts a ScrollToTopOnCursorChange event. The
 * URI of the inserted row is then passed to saveDraftPayloadToDisk. Any exception is printed, and
 * the steps after the failing one are skipped.
 */
package com.project.materialmessaging.fragments;

import android.net.Uri;
import android.provider.Telephony;

import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.fragments.classes.ScrollToTopOnCursorChange;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

class DraftSaveTask implements Runnable {
    final DraftSaveCallback callback;

    DraftSaveTask(DraftSaveCallback draftSaveCallback) {
        callback = draftSaveCallback;
    }

    public void run() {
        try {
            String address = callback.fragment.getName(callback.contacts);

            ConversationsCache.sInstance.clear(callback.threadId);
            EventBus.getDefault().post(new ScrollToTopOnCursorChange());

            // The row gets the sending_message string, the current time, the delivery-report
            // preference and this thread id. The URI returned for it goes to the payload save
            // below.
            Uri uri = com.project.materialmessaging.mms.statics.Telephony.Sms.addMessageToUri(
                    callback.context.getContentResolver(), Telephony.Sms.Outbox.CONTENT_URI,
                    address, "", callback.context.getString(R.string.sending_message),
                    System.currentTimeMillis(), true, Preferences.sInstance.getDeliveryReports(), callback.threadId);

            // This passes true with the new row's URI and false as the last flag, the reverse of
            // the flags in ConversationRetrievedCallback.
            callback.fragment.saveDraftPayloadToDisk(callback.context, callback.threadId, callback.message, callback.attachment, callback.mimeType, callback.rawUri, true, uri, callback.contacts, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
