/*
 * Receives the contacts resolved from the recipient chips and either aborts the send or completes
 * the payload for a real thread. On success it stores the contacts on both the fragment's thread
 * and the payload, hides the chips, looks up the thread id for that contact set and lets
 * ConversationsCache derive the thread's name. The finished payload then goes to sendSmsOrMms.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.listeners.GetContactsFromChips;
import com.project.materialmessaging.managers.MessageManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class SendToChipContacts implements GetContactsFromChips {
        final ThreadFragment fragment;
        final MessagePayload messagePayload;

        SendToChipContacts(ThreadFragment fragment, MessagePayload messagePayload) {
            this.fragment = fragment;
            this.messagePayload = messagePayload;
        }

        public void onContactsObtained(ArrayList contacts) {
            // With no resolvable contacts nothing is sent and only a notification is shown; the
            // send button and drafts work again.
            if (contacts.size() == 0) {
                EventBus.getDefault().post(new LocalNotification(fragment.mActivity.getString(R.string.meh_no_your_suss)));
                fragment.mSend.setOnClickListener(fragment);
                fragment.mPreSendingPrep = false;
            } else {
                fragment.mThread.contacts = contacts;

                messagePayload.mContacts = contacts;

                fragment.mChipsManager.hideChips();

                // The looked-up id is written to both the fragment's thread and the payload so
                // later steps see the same thread.
                final int threadId = MessageManager.sInstance.getThreadIdForContacts(contacts);

                fragment.mThread.id = threadId;

                messagePayload.mThreadId = threadId;

                // The name is derived from the thread after its contacts were assigned above, and
                // only then copied into the payload, so the payload carries the derived name.
                ConversationsCache.sInstance.processNameFromContacts(fragment.mThread);

                messagePayload.mName = fragment.mThread.name;

                fragment.sendSmsOrMms(messagePayload);
            }
        }
    }
