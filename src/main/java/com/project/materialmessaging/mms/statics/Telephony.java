package com.project.materialmessaging.mms.statics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.project.materialmessaging.mms.wrappers.SqliteWrapper;

import java.util.Set;

/**
 * The SMS helpers of the telephony provider that the platform keeps hidden; constants come from
 * android.provider.Telephony.
 */
public final class Telephony {

    private Telephony() {
    }

    public static final class Sms implements BaseColumns, android.provider.Telephony.TextBasedSmsColumns {

        private Sms() {
        }

        public static long getOrCreateThreadId(Context context, String recipient) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipient);
        }

        public static long getOrCreateThreadId(Context context, Set<String> recipients) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipients);
        }

        /**
         * Inserts a message row into the given box. A delivery report request marks the row
         * pending until the report comes; a threadId of -1 leaves the thread to the provider.
         */
        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
                String body, String subject, Long date, boolean read, boolean deliveryReport,
                long threadId) {
            ContentValues values = new ContentValues(8);
            values.put(ADDRESS, address);
            if (date != null) {
                values.put(DATE, date);
            }
            values.put(READ, read ? 1 : 0);
            values.put(SUBJECT, subject);
            values.put(BODY, body);
            if (deliveryReport) {
                values.put(STATUS, STATUS_PENDING);
            }
            if (threadId != -1L) {
                values.put(THREAD_ID, threadId);
            }
            return resolver.insert(uri, values);
        }

        /**
         * Moves a message to another box with the given error code. Sent and outbox messages
         * are read, failed and queued ones unread; other boxes are refused (false).
         */
        public static boolean moveMessageToFolder(Context context, Uri uri, int folder, int error) {
            if (uri == null) {
                return false;
            }
            ContentValues values = new ContentValues(3);
            switch (folder) {
                case MESSAGE_TYPE_INBOX:
                case MESSAGE_TYPE_DRAFT:
                    break;
                case MESSAGE_TYPE_OUTBOX:
                case MESSAGE_TYPE_SENT:
                    values.put(READ, 1);
                    break;
                case MESSAGE_TYPE_FAILED:
                case MESSAGE_TYPE_QUEUED:
                    values.put(READ, 0);
                    break;
                default:
                    return false;
            }
            values.put(TYPE, folder);
            values.put(ERROR_CODE, error);
            return SqliteWrapper.update(context, context.getContentResolver(), uri, values, null, null) == 1;
        }
    }
}
