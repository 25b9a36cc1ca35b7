/*
 * Reads a thread id from the intent and marks that thread read, or on the -1000 value queries
 * every unread thread and marks each in turn; the marking itself is handed to
 * ThreadUtils.markRead, which runs it on the executor.
 */
package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.project.materialmessaging.fragments.adapters.ConversationsAdapterWithCallbacks;
import com.project.materialmessaging.utils.ThreadUtils;

/**
 * The "mark read" action of a message notification, and the widget's "mark all read" button,
 * which sends the thread id -1000 to mean every unread thread.
 */
public class MarkAsReadReceiver extends BroadcastReceiver {

    public static final String INTENT_FILTER = "com.project.materialmessaging.MARK_AS_READ";
    public static final String THREAD_ID = "com.project.materialmessaging.THREAD_ID";

    private static final long ALL_THREADS = -1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches neither branch below, so the broadcast does
        // nothing.
        long threadId = intent.getLongExtra(THREAD_ID, -1);
        if (threadId == ALL_THREADS) {
            // Only ids of threads with read=0 come back, so threads already read are not touched.
            Cursor cursor = context.getContentResolver().query(ConversationsAdapterWithCallbacks.sAllThreadsUri,
                    new String[]{Telephony.Threads._ID}, Telephony.Threads.READ + "=0", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ThreadUtils.markRead(context, cursor.getInt(0));
                }
                cursor.close();
            }
        } else if (threadId != -1) {
            // markRead takes an int, so the long id is narrowed here.
            ThreadUtils.markRead(context, (int) threadId);
        }
    }
}
