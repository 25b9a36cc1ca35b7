/*
 * Handles a reply entered from a notification action. It reads the thread id, marks that thread
 * read, and asks ConversationsCache for a fresh copy of the conversation. When the copy arrives,
 * it builds a text-only MessagePayload from the RemoteInput result on the shared executor and
 * hands it to MessageManager. The payload is flagged as a group message when the thread has more
 * than one contact.
 */
package com.project.materialmessaging.receivers;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.utils.ThreadUtils;

/**
 * Broadcast receiver for receiving intents from quick reply actions
 */
public class VoiceReply extends BroadcastReceiver {

    public static final String REPLY_FILTER = "com.project.materialmessaging.VOICE_REPLY";
    public static final String VOICE_REPLY_KEY = "com.project.materialmessaging.VOICE_REPLY_KEY";
    public static final String THREAD_ID = "com.project.materialmessaging.THREAD_ID";

    /**
     * Returns the text stored under VOICE_REPLY_KEY in the RemoteInput results, or an empty string
     * when the intent carries no RemoteInput bundle at all.
     */
    final CharSequence getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence(VOICE_REPLY_KEY);
        }
        return "";
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // The thread id is read as a long with -1 as the default. A missing extra means nothing is
        // marked read or sent.
        final long threadId = intent.getLongExtra(THREAD_ID, -1);
        if (threadId == -1) {
            return;
        }

        // markRead and the payload both take an int, so the long id is narrowed with intValue
        // before use.
        ThreadUtils.markRead(context, Long.valueOf(threadId).intValue());

        // grab the reply thread
        ConversationsCache.sInstance.getFresh(context, threadId, new RetrieveConversation() {
            @Override
            public void onConversationRetrieved(final MessageThread tempThread) {
                ExecutorManager.mExecutor.execute(
                        new Runnable() {
                    @Override
                    public void run() {
                        // The text is read from the intent only here, on the executor, after the
                        // conversation has been retrieved. The payload carries an empty byte array
                        // and an empty string, a group flag that is true for more than one
                        // contact, and EXISTING_THREAD as the type.
                        MessagePayload payload = new MessagePayload(getMessageText(intent).toString(), 0, tempThread.contacts.size() > 1,
                                new byte[0], "",
                                tempThread.contacts, Long.valueOf(threadId).intValue(),
                                tempThread.name, MessageThread.Type.EXISTING_THREAD);

                        MessageManager.sInstance.send(0, payload);
                    }
                });
            }
        });
    }
}
