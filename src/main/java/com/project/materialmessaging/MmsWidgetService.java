/*
 * Supplies the rows of the conversation-list widget. onGetViewFactory gives each widget intent an
 * MmsFactory keyed by the widget id in its extras. onDataSetChanged reloads the conversation
 * cursor (threads with messages, newest first) and the unread-thread count. It then partially
 * updates the widget so the unread badge shows or hides. getCount and getViewAt read that cursor.
 * Each row takes theme colors from Preferences, resolves its MessageThread through
 * ConversationsCache, and fills in sender, date, snippet, status indicators and a click intent
 * that opens the thread. The cursor starts as a DummyCursor, so getCount works before the first
 * load.
 */
package com.project.materialmessaging;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapterWithCallbacks;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.utils.Emoji;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.TimeFormat;

/**
 * The service that is called to create the collection RemoteViews.
 */
public class MmsWidgetService extends RemoteViewsService {
    /**
     * One shared span instance, applied over the whole sender text of each unread row.
     */
    public static final StyleSpan   STYLE_BOLD  = new StyleSpan(Typeface.BOLD);
    /**
     * Orders conversations newest first by the date column.
     */
    public static final String DEFAULT_SORT_ORDER = "date DESC";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is handed over so the factory does not hold on to this service
        // instance.
        return new MmsFactory(getApplicationContext(), intent);
    }

    /**
     * The factory that populates the mms list.
     */
    static class MmsFactory implements RemoteViewsService.RemoteViewsFactory {
        /**
         * Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
         */
        private final int                           mAppWidgetId;
        private final AppWidgetManager              mAppWidgetManager;
        private final Context                       mContext;

        /**
         * These colors are static and are reassigned on every getViewAt from the current widget
         * color preference, so a theme switch shows on the next rows built.
         */
        private static int SENDERS_TEXT_COLOR_READ; 
        private static int SENDERS_TEXT_COLOR_UNREAD; 
        private static int SUBJECT_TEXT_COLOR_READ;
        private static int SUBJECT_TEXT_COLOR_UNREAD;

        /**
         * Starts as a DummyCursor so getCount and onDataSetChanged have a non-null cursor to use
         * before the first query.
         */
        private Cursor                              mConversationCursor = new DummyCursor();
        /**
         * Number of unread threads from the last onDataSetChanged; it drives the badge in
         * onLoadComplete.
         */
        private int                                 mUnreadConvCount;

        public MmsFactory(Context context, Intent intent) {
            mContext            = context;
            mAppWidgetId        = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                    AppWidgetManager.INVALID_APPWIDGET_ID);
            mAppWidgetManager   = AppWidgetManager.getInstance(context);
        }

        /**
         * Wraps text in a builder and colors its full length; a color of 0 leaves it uncolored.
         * For example, "Hi" with a color gets a span over 0..2.
         */
        private SpannableStringBuilder addColor(CharSequence text, int color) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (color != 0) {
                builder.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }

        /**
         * A partial update changes only the badge, so the adapter and click intents set by the
         * full update stay in place. The badge is hidden when the count is 0 and otherwise shows
         * the number.
         */
        private void onLoadComplete() {
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.mms_list_widget);
            views.setViewVisibility(R.id.unread_badge, (mUnreadConvCount > 0) ? View.VISIBLE : View.GONE);

            if (mUnreadConvCount > 0) {
                views.setTextViewText(R.id.unread_badge, Integer.toString(mUnreadConvCount));
            }

            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, views);
        }

        /**
         * Skips threads without messages so empty conversations never appear as rows.
         */
        private Cursor queryAllConversations() {
            return mContext.getContentResolver().query(ConversationsAdapterWithCallbacks.sAllThreadsUri, 
                    ConversationsAdapterWithCallbacks.ALL_THREADS_PROJECTION, "message_count > 0", null,
                    MmsWidgetService.DEFAULT_SORT_ORDER);
        }

        /**
         * Counts threads whose read flag is 0. A null cursor counts as 0, and the finally block
         * closes the cursor after the count is taken.
         */
        private int queryUnreadCount() {
            Cursor cursor = null;

            try {
                cursor = mContext.getContentResolver().query(ConversationsAdapterWithCallbacks.sAllThreadsUri,
                        ConversationsAdapterWithCallbacks.ALL_THREADS_PROJECTION, Telephony.Threads.READ + "=0", null, null);

                return (cursor != null) ? cursor.getCount() : 0;
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        @Override
        public int getCount() {
            // Treats a null cursor, which the provider query can return, as an empty list.
            return ((mConversationCursor == null) ? 0 : (mConversationCursor.getCount()));
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the cursor.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Uses the same dark or light choice as the rows so the placeholder matches them.
            return new RemoteViews(mContext.getPackageName(), Preferences.sInstance.widgetColor()
                    ? R.layout.mms_list_item_loading_dark_widget : R.layout.mms_list_item_loading_light_widget);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Resources res = mContext.getResources();

            if (Preferences.sInstance.widgetColor()) {
                SENDERS_TEXT_COLOR_READ     = res.getColor(R.color.dark_theme_senders_widget_read);
                SENDERS_TEXT_COLOR_UNREAD   = res.getColor(R.color.dark_theme_senders_widget_unread);
                SUBJECT_TEXT_COLOR_READ     = res.getColor(R.color.dark_theme_subject_widget_read);
                SUBJECT_TEXT_COLOR_UNREAD   = res.getColor(R.color.dark_theme_subject_widget_unread);
            } else {
                SENDERS_TEXT_COLOR_READ     = res.getColor(R.color.light_theme_senders_widget_read);
                SENDERS_TEXT_COLOR_UNREAD   = res.getColor(R.color.light_theme_senders_widget_unread);
                SUBJECT_TEXT_COLOR_READ     = res.getColor(R.color.light_theme_subject_widget_read);
                SUBJECT_TEXT_COLOR_UNREAD   = res.getColor(R.color.light_theme_subject_widget_unread);
            }

            // Rows are built from the shared cursor, so it must be positioned before the cache
            // reads the current row.
            mConversationCursor.moveToPosition(position);

            // Resolves the thread for the current row and fills in its contacts synchronously, so
            // thread.name is ready before the sender text is built.
            MessageThread thread = ConversationsCache.sInstance.getThread(mContext, mConversationCursor);
            ConversationsCache.sInstance.updateContactsInThreadSync(mContext, thread);

            RemoteViews views = new RemoteViews(mContext.getPackageName(), 
                    Preferences.sInstance.widgetColor() ? R.layout.mms_list_item_dark_widget : R.layout.mms_list_item_light_widget);

            // Look at the last message when the snippet is empty
            if (TextUtils.isEmpty(thread.snippet)) {
                // An empty snippet sends the thread to the cache's last-message check; its
                // showMmsImagePreview flag then decides below whether the image label is used.
                ConversationsCache.sInstance.seeIfLastMessageIsAnMmsSync(mContext, null, thread, position);
            }

            views.setViewVisibility(R.id.attachment_thumbnail, (thread.showMmsImagePreview) ? View.VISIBLE : View.GONE);
            // When the thumbnail is shown, the snippet text is replaced by the localized image
            // label.
            if (thread.showMmsImagePreview) thread.snippet = mContext.getString(R.string.image);

            // Shows the error icon only for threads that Preferences records as having failed
            // messages.
            views.setViewVisibility(R.id.glance_error_indicator, (Preferences.sInstance.hasFailedMessages(thread.id)) ? View.VISIBLE : View.GONE);

            // Exactly one of the two read-state indicators is visible, chosen by thread.read being
            // 0.
            views.setViewVisibility(R.id.glance_unread_indicator, (thread.read == 0) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.glance_read_indicator, (thread.read != 0) ? View.VISIBLE : View.GONE);

            // setup date
            views.setTextViewText(R.id.glance_date, 
                    addColor(TimeFormat.go(mContext, thread.date, false), thread.read == 0 ? SUBJECT_TEXT_COLOR_UNREAD : SUBJECT_TEXT_COLOR_READ));

            // setup sender(s)
            int color = ((thread.read == 0) ? SENDERS_TEXT_COLOR_UNREAD : SENDERS_TEXT_COLOR_READ);
            // Sender text uses the unread or read sender color chosen just above.
            SpannableStringBuilder buf = addColor(thread.name, color);

            // When a draft exists, appends the separator and then the draft label. Both spans
            // cover only the label, from its start offset to the end, so the name keeps its own
            // color.
            if (DraftsManager.sInstance.draftExists(thread.id)) {
                buf.append(mContext.getResources().getString(R.string.draft_separator));
                int start = buf.length();
                buf.append(mContext.getResources().getString(R.string.has_draft));
                buf.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Small, color), start, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                buf.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.draft_text_color)), start, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Applied after the draft text, so the bold span covers the name, separator and draft
            // label together.
            if (thread.read == 0) {
                // Unread conversations show the senders in bold
                buf.setSpan(MmsWidgetService.STYLE_BOLD, 0, buf.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            views.setTextViewText(R.id.glance_sender, buf);

            // setup the message
            views.setTextViewText(R.id.subject,
                    addColor(Emoji.replaceInText(thread.snippet), thread.read == 0 ? SUBJECT_TEXT_COLOR_UNREAD : SUBJECT_TEXT_COLOR_READ));

            // This fill-in intent is merged with the template set on the list by
            // MmsWidgetProvider, adding the id of the thread to open.
            Intent fillInIntent = new Intent(mContext, Messager.class);
            fillInIntent.putExtra("com.project.materialmessaging.THREAD_TO_OPEN", thread.id);

            views.setOnClickFillInIntent(R.id.widget_conversation, fillInIntent);
            return views;
        }

        @Override
        public int getViewTypeCount() {
            // getViewAt inflates one of two row layouts, dark or light, depending on the widget
            // color preference.
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            // Tells the widget host that item ids can be reused across data reloads.
            return true;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Closes the previous cursor before querying again, so each reload keeps only one
            // cursor open.
            if (mConversationCursor != null) {
                mConversationCursor.close();
                mConversationCursor = null;
            }

            mConversationCursor = queryAllConversations();
            mUnreadConvCount = queryUnreadCount();
            // The badge is refreshed after both queries, so it matches the list just loaded.
            onLoadComplete();
        }

        @Override
        public void onDestroy() {
            // Closes the cursor when the factory is torn down, unless it is already closed.
            if (mConversationCursor != null && !mConversationCursor.isClosed()) {
                mConversationCursor.close();
                mConversationCursor = null;
            }
        }
    }
}
