/*
 * Applies a stored draft to the open thread. The attachment bytes, MIME type and raw URI go into
 * the shared MessageManager, and the text goes into the editor with the cursor at its end. The
 * attachment preview is then rebuilt. A draft that belonged to a new message also turns the thread
 * back into an empty temporary thread and restores its recipient chips.
 */
package com.project.materialmessaging.fragments;

import android.net.Uri;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class RestoreDraftCallback implements DraftsManager.GetDraftCallback {
    final ThreadFragment fragment;

    RestoreDraftCallback(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void onDraftRetrieved(DraftsManager.Draft draft) {
        EventBus.getDefault().post(new LocalNotification(this.fragment.mActivity.getString(R.string.draft_restored)));
        MessageManager.sInstance.mBytes = draft.attachment;
        MessageManager.sInstance.mMimeType = draft.mime;
        // Uri.parse throws on null, so the draft must carry a rawUri string.
        MessageManager.sInstance.rawUri = Uri.parse(draft.rawUri);
        this.fragment.mEditor.setText(draft.message);
        this.fragment.mEditor.setSelection(this.fragment.mEditor.getText().length());
        // Follows the MessageManager assignments above, which hold the attachment to show.
        this.fragment.restoreMmsAttachmentPreview();
        if (draft.isDraftNewMessage) {
            // Deletes the stored row of the new-message draft, and the thread starts over as a
            // temporary thread with zero messages.
            SqliteWrapper.delete(this.fragment.mActivity, this.fragment.mActivity.getContentResolver(), Uri.parse(draft.uriOfNewMessageDraft), null, null);
            this.fragment.mThread.type = MessageThread.Type.TEMP_THREAD;
            this.fragment.mThread.messageCount = 0;
            // Each saved contact becomes a recipient chip again, in the draft's stored order.
            for (Contact contact : (ArrayList<Contact>) draft.contacts) {
                this.fragment.mChipsManager.addRawChip(contact.getName(), contact.getNumber(), contact.getAvatar());
            }
        }
    }
}
