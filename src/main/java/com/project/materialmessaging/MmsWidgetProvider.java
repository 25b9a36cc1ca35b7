package com.project.materialmessaging;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.project.materialmessaging.managers.UnreadManager;

/**
 * Home screen widget showing the conversation list, with header, compose and mark-all-read
 * buttons.
 */
public class MmsWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "MmsWidgetProvider";
    public static final String ACTION_NOTIFY_DATASET_CHANGED =
            "com.android.mms.intent.action.ACTION_NOTIFY_DATASET_CHANGED";

    /**
     * Besides refreshing the widget, this always recomputes the unread count through
     * UnreadManager.
     */
    public static void notifyDatasetChanged(Context context) {
        Intent intent = new Intent(ACTION_NOTIFY_DATASET_CHANGED);
        context.sendBroadcast(intent);

        UnreadManager.sInstance.updateUnread(context);
    }

    private static void updateRemoteViews(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, MmsWidgetProvider.class));
        // Every widget instance is told to reload its list.
        if (appWidgetIds.length > 0) {
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetIds, R.id.mms_list_view);
        }
    }
    private static void updateWidget(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.mms_list_widget);

        // Set up the intent that starts the MmsWidgetService, which will
        // provide the views for this collection.
        Intent intent = new Intent(context, MmsWidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Encoding the intent into its data URI makes each widget id's intent distinct; extras
        // alone do not make intents unequal, so all instances would share one adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(appWidgetId, R.id.mms_list_view, intent);

        // Set the text of the error view.
        rv.setTextViewText(R.id.error_view, context.getString(R.string.glance_blank));

        // Open the messager when the widget header is tapped.
        Intent gotoLatestMessageIntent = new Intent(context, Messager.class);
        // Header and compose use request code 0 with different actions, so they stay separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras.
        rv.setOnClickPendingIntent(R.id.widget_header_background,
                PendingIntent.getActivity(context, 0, gotoLatestMessageIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        Intent startComposeMessageIntent = new Intent(context, Messager.class);
        startComposeMessageIntent.setAction(Intent.ACTION_SEND);
        rv.setOnClickPendingIntent(R.id.compose_message_button,
                PendingIntent.getActivity(context, 0, startComposeMessageIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        Intent markAsReadIntent = new Intent("com.project.materialmessaging.MARK_AS_READ");
        // -1000 is the thread id this broadcast carries for the mark-all-as-read button.
        markAsReadIntent.putExtra("com.project.materialmessaging.THREAD_ID", -1000l);
        rv.setOnClickPendingIntent(R.id.glance_mark_all_as_read, PendingIntent
                .getBroadcast(context, 0, markAsReadIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT));

        // Bind a template that will be used to start the messager.  This allows the user to enter
        // the actual messager app, versus the widget version.
        Intent mainActivityClickIntent = new Intent(context, Messager.class);
        // The parent stack gives Back from Messager a proper task; list rows fill in the thread id
        // through this template.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(Messager.class);
        taskStackBuilder.addNextIntent(mainActivityClickIntent);
        rv.setPendingIntentTemplate(R.id.mms_list_view, taskStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Tell the AppWidgetManager to perform an update on the current app widget
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Our own refresh broadcast is handled here; every other action goes to the standard
        // widget dispatch.
        if (ACTION_NOTIFY_DATASET_CHANGED.equals(action)) {
            updateRemoteViews(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Perform a full update
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetIds[i]);
        }
    }
}
