package com.project.materialmessaging.managers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.View;
import android.widget.RemoteViews;

import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapterWithCallbacks;

/**
 * Keeps the home-screen widgets' unread badge in step with the number of unread conversations.
 */
public class UnreadManager {

    public static UnreadManager sInstance = new UnreadManager();

    /**
     * Counts the unread conversations on the calling thread, shows the count on every widget's
     * badge (hidden at 0) and returns it.
     */
    public int updateUnread(Context context) {
        int unread = countUnreadConversations(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MmsWidgetProvider.class));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mms_list_widget);
            views.setViewVisibility(R.id.unread_badge, unread > 0 ? View.VISIBLE : View.GONE);
            if (unread > 0) {
                views.setTextViewText(R.id.unread_badge, Integer.toString(unread));
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
        }
        return unread;
    }

    /**
     * A conversation is unread while the provider's read flag for it is 0. A failed query counts
     * as 0.
     */
    private int countUnreadConversations(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ConversationsAdapterWithCallbacks.sAllThreadsUri,
                    new String[]{Telephony.Threads._ID}, Telephony.Threads.READ + "=0", null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
