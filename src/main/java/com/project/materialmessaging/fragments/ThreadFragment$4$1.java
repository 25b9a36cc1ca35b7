package com.project.materialmessaging.fragments;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.managers.DraftsManager;

import de.greenrobot.event.EventBus;

class ThreadFragment$4$1 implements DraftsManager.SaveDraftCallback {
    final /* synthetic */ ThreadFragment$4 callback;

    ThreadFragment$4$1(ThreadFragment$4 threadFragment$4) {
        this.callback = threadFragment$4;
    }

    /**
     * Exceptions from posting the notice are caught and logged so a save callback never crashes
     * the caller.
     */
    public void onDraftSaved() {
        try {
            EventBus.getDefault().post(new LocalNotification(this.callback.val$context.getString(R.string.draft_saved)));
            // A new-message draft has no existing conversation to refresh, so the update event is
            // sent only for drafts of existing threads.
            if (!this.callback.val$isNewMessageDraft) {
                EventBus.getDefault().post(new NotifyConversationUpdated());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
