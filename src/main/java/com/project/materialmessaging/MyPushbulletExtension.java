/*
 * Connects the Pushbullet messaging extension to the app's notifications and sending. When a
 * conversation is dismissed, its notification is cleared. When a reply arrives for a thread,
 * ConversationsCache loads a fresh MessageThread for it. Then, on ExecutorManager.mExecutor, the
 * thread's notification is cleared and the text is sent to its contacts through MessageManager.
 */
package com.project.materialmessaging;

import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.pushbullet.android.extension.MessagingExtension;

public class MyPushbulletExtension extends MessagingExtension {
    @Override
    protected void onConversationDismissed(String threadId) {
        // Parses the thread id string as a long and narrows it to an int to match the notification
        // id; a non-numeric id throws.
        NotificationManager.sInstance.clearRegularNotification(Long.valueOf(threadId).intValue());
    }

    @Override
    protected void onMessageReceived(final String conversationIden, final String message) {
        // Messages for conversation -1 are ignored
        if (Long.valueOf(conversationIden) != -1l) {
            // Loads the thread fresh from the cache so the contacts and name used for the reply
            // are current.
            ConversationsCache.sInstance.getFresh(this, Long.valueOf(conversationIden), new RetrieveConversation() {
                @Override
                public void onConversationRetrieved(final MessageThread thread) {
                    ExecutorManager.mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same long-to-int narrowing as onConversationDismissed, so
                            // both clear the same notification.
                            final int id = Long.valueOf(conversationIden).intValue();

                            NotificationManager.sInstance.clearRegularNotification(id);

                            // Marks the payload as a group message when the thread has more than
                            // one contact, and sends it to the existing thread with its name and
                            // contacts.
                            MessagePayload messagePayload = new MessagePayload(message, 0,
                                    thread.contacts.size() > 1, new byte[0], "", thread.contacts,
                                    id, thread.name, MessageThread.Type.EXISTING_THREAD);

                            MessageManager.sInstance.send(0, messagePayload);
                        }
                    });
                }
            });
        }
    }
}
