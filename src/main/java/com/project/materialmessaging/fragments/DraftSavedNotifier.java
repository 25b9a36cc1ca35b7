/*
 * Reports a finished draft save by showing a local "draft saved" notification. For a draft of an
 * existing conversation it also posts a conversation update so listeners can refresh.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.managers.DraftsManager;

import de.greenrobot.event.EventBus;

class DraftSavedNotifier implements DraftsManager.SaveDraftCallback {
    final SaveDraftPayloadRunnable saveDraftRunnable;

    DraftSavedNotifier(SaveDraftPayloadRunnable saveDraftRunnable) {
        this.saveDraftRunnable = saveDraftRunnable;
    }

    public void onDraftSaved() {
        try {
            EventBus.getDefault().post(new LocalNotification(this.saveDraftRunnable.context.getString(R.string.draft_saved)));
            // A new-message draft has no existing conversation to refresh, so only the
            // notification is posted.
            if (!this.saveDraftRunnable.isNewMessageDraft) {
                EventBus.getDefault().post(new NotifyConversationUpdated());
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed so it never propagates back into the
            // DraftsManager callback.
            e.printStackTrace();
        }
    }
}
