package com.project.materialmessaging.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Pair;

import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.classes.BlacklistThread;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.mms.ContentType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Work on a whole thread: its read state, blacklisting it and gathering its MMS images.
 */
public class ThreadUtils {

    private static final String THREAD_SELECTION = Telephony.TextBasedSmsColumns.THREAD_ID + "=?";
    /**
     * Limiting to unread rows leaves messages that are already read untouched. The same selection
     * is also used to count unread rows.
     */
    private static final String UNREAD_SELECTION = THREAD_SELECTION + " AND " + Telephony.TextBasedSmsColumns.READ + "=0";

    /**
     * Callbacks posted here run on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public interface MmsImagesCallback {
        /**
         * images.first holds the image part Uris, images.second their mime types, in the same
         * order, oldest message first.
         */
        void onMmsImagesRetrieved(Pair images);
    }

    /**
     * Marks every SMS and MMS of the thread read and seen, drops its message notification and
     * refreshes the list and the widget. Runs on the executor.
     */
    public static void markRead(final Context context, final int threadId) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SMS and MMS tables both have READ and SEEN columns, so one set of values
                    // serves both updates.
                    ContentValues values = new ContentValues(2);
                    values.put(Telephony.TextBasedSmsColumns.READ, 1);
                    values.put(Telephony.TextBasedSmsColumns.SEEN, 1);
                    String[] args = new String[]{Integer.toString(threadId)};
                    context.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, UNREAD_SELECTION, args);
                    context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, UNREAD_SELECTION, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed update is only logged. The notification is still cleared and the cached
                // thread still shows as read.
                NotificationManager.sInstance.clearRegularNotification(threadId);
                updateCachedThread(context, threadId, 1);
            }
        });
    }

    /**
     * Marks the newest message of the thread unread (the newer of its latest SMS and MMS), which
     * makes the whole thread count as unread. Runs on the executor.
     */
    public static void markUnread(final Context context, final int threadId) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] args = new String[]{Integer.toString(threadId)};
                    long[] sms = newestMessage(context, Telephony.Sms.CONTENT_URI, args);
                    long[] mms = newestMessage(context, Telephony.Mms.CONTENT_URI, args);
                    // MMS dates are stored in seconds, SMS dates in milliseconds.
                    Uri uri = null;
                    // The SMS wins a tie. Example: SMS date 1500000000000 against MMS date
                    // 1500000000 compares 1500000000000 with 1500000000000, so the SMS row is
                    // marked.
                    if (sms != null && (mms == null || sms[1] >= mms[1] * 1000)) {
                        uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, sms[0]);
                    } else if (mms != null) {
                        uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mms[0]);
                    }
                    if (uri != null) {
                        ContentValues values = new ContentValues(1);
                        // Only READ is cleared; SEEN is left as it is.
                        values.put(Telephony.TextBasedSmsColumns.READ, 0);
                        context.getContentResolver().update(uri, values, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when no row was found or the update failed, so the cached thread shows
                // as unread regardless.
                updateCachedThread(context, threadId, 0);
            }
        });
    }

    /**
     * Queries on the calling thread; true while any SMS or MMS of the thread is unread.
     */
    public static boolean syncIsThreadCurrentlyUnread(Context context, int threadId) {
        String[] args = new String[]{Integer.toString(threadId)};
        // Both counts use UNREAD_SELECTION, and a null cursor counts as zero.
        return countRows(context, Telephony.Sms.CONTENT_URI, args) + countRows(context, Telephony.Mms.CONTENT_URI, args) > 0;
    }

    /**
     * Stores the thread's numbers, comma separated, as a blacklist entry under the thread's name.
     * Runs on the executor.
     */
    public static void addToBlacklist(Context context, final MessageThread thread) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> numbers = new ArrayList<>();
                for (Contact contact : thread.contacts) {
                    numbers.add(contact.getNumber());
                }
                // Example: two contacts give "NUM1,NUM2", and a thread without contacts gives an
                // empty string.
                new BlacklistThread(thread.name, TextUtils.join(",", numbers)).save();
            }
        });
    }

    /**
     * Gathers the image parts of every MMS in the thread on the executor and answers on the main
     * thread.
     */
    public static void getMmsImages(final Context context, final int threadId, final MmsImagesCallback callback) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> images = new ArrayList<>();
                final ArrayList<String> mimes = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Oldest MMS first, so the images keep the order of their messages.
                    cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[]{BaseColumns._ID},
                            THREAD_SELECTION, new String[]{Integer.toString(threadId)}, Telephony.BaseMmsColumns.DATE + " ASC");
                    while (cursor != null && cursor.moveToNext()) {
                        // Each pair is (mime type, part Uri). The parts are read synchronously on
                        // this executor thread.
                        ArrayList<Pair<String, Uri>> parts = ThreadCache.sInstance.getMmsPartsSync(context, cursor.getInt(0));
                        for (Pair<String, Uri> part : parts) {
                            if (ContentType.isImageType(part.first)) {
                                images.add(part.second);
                                mimes.add(part.first);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The callback always runs, even after a failure, with the images gathered until
                // then, possibly none. The lists are not touched again once posted.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMmsImagesRetrieved(new Pair<>(images, mimes));
                    }
                });
            }
        });
    }

    /**
     * The conversation list keeps threads cached, so the cached copy takes the new read state
     * before the list and the widget are refreshed.
     */
    private static void updateCachedThread(Context context, int threadId, int read) {
        // A thread that is not cached is skipped, but the event and the widget refresh still go
        // out.
        MessageThread thread = ConversationsCache.sInstance.get(threadId);
        if (thread != null) {
            thread.read = read;
        }
        EventBus.getDefault().post(new NotifyConversationUpdated());
        MmsWidgetProvider.notifyDatasetChanged(context);
    }

    private static int countRows(Context context, Uri uri, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{BaseColumns._ID}, UNREAD_SELECTION, args, null);
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns {id, date} of the thread's newest row at uri, or null when it has none.
     */
    private static long[] newestMessage(Context context, Uri uri, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.DATE},
                    THREAD_SELECTION, args, Telephony.TextBasedSmsColumns.DATE + " DESC");
            // DATE DESC puts the newest row first. Both tables name the column "date"; MMS stores
            // seconds there and SMS milliseconds.
            if (cursor != null && cursor.moveToFirst()) {
                return new long[]{cursor.getLong(0), cursor.getLong(1)};
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
