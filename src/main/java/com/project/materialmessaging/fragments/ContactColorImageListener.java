/*
 * Runs once the contact image for the open thread has been fetched. It reapplies that contact's
 * color to the editor and the message list, then posts a conversation update on the EventBus.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.ContactImageListener;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

class ContactColorImageListener implements ContactImageListener {
    final ThreadFragment fragment;

    ContactColorImageListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void contactImageRetrieved() {
        this.fragment.setEditorColors(Preferences.sInstance.getContactColor(this.fragment.mThread.id, false));
        // Runs before notifyDataSetChanged so the rebind that follows sees the updated color.
        this.fragment.mAdapter.updateContactColor();
        this.fragment.mAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new NotifyConversationUpdated());
    }
}
