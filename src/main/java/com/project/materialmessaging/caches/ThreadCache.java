/*
 * Turns rows of an SMS/MMS cursor into pooled message objects, and loads MMS parts and sender
 * names from the telephony content provider. Parts and names are cached per message id in two LRU
 * caches. The async getters answer from the cache or load on the shared executor, store the
 * result, and then post it to the listener on the main thread. Message, SmsMessage and MmsMessage
 * are the data holders these methods fill.
 */
package com.project.materialmessaging.caches;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.project.materialmessaging.R;
import com.project.materialmessaging.listeners.MmsPartsListener;
import com.project.materialmessaging.listeners.SenderNameListener;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.ContentType;
import com.project.materialmessaging.mms.pdu.PduHeaders;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class ThreadCache {

    /**
     * Shared instance, so all callers see the same two caches.
     */
    public static ThreadCache sInstance = new ThreadCache();

    LruCache<Integer, ArrayList> mParts;
    LruCache<Integer, String> mSenderNames;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever thread loaded
     * the data.
     */
    Handler mHandler;

    public ThreadCache() {
        // Both caches count entries, not bytes, so each holds at most 500 message ids before
        // evicting the least recently used.
        mParts = new LruCache<>(500);
        mSenderNames = new LruCache<>(500);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Queries the message's MMS address table for sender ("From") rows and returns the first
     * non-empty address in normalized form; when no row matches or the query returns null, the
     * empty starting value is what gets normalized.
     */
    private String getAddressNumber(Context context, int messageId) {
        Uri uriAddress = Uri.parse("content://mms/" + messageId + "/addr");
        // Only addresses of the PDU "From" type
        Cursor cAdd = context.getContentResolver().query(uriAddress, null,
                    "type=?", new String[]{Integer.toString(PduHeaders.FROM)}, null);
        String address = "";
        try {
            // Stops at the first row with a non-empty address, so later From rows are ignored.
            while (cAdd != null && cAdd.moveToNext() && TextUtils.isEmpty(address)) {
                address = cAdd.getString(cAdd.getColumnIndex("address"));
            }
        } finally {
            if (cAdd != null)
                cAdd.close();
        }

        return PhoneNumberUtils.normalizeNumber(address);
    }

    /**
     * Resolves the sender's number to a contact name through ContactsCache. An empty number is
     * turned into an exception so it takes the same path as a failed lookup: the error is reported
     * to Mint and the localized unknown-sender string is returned.
     */
    final String getSenderNameSync(Context context, int messageId) {
        String phone = getAddressNumber(context, messageId);
        try {
            if (TextUtils.isEmpty(phone)) {
                throw new Exception();
            }

            return ContactsCache.sInstance.getSync(context, phone).getName();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(new Exception("Invalid contact telephone number: " + phone + ", with ID: " + messageId + " and resulting telephone: " + phone));
            return context.getString(R.string.unknown_sender);
        }
    }

    /**
     * Only text, image, audio, video and vCard parts are kept by getMmsPartsSync.
     */
    private boolean isSupported(String contentType) {
        return ContentType.isTextType(contentType) || ContentType.isImageType(contentType)
                || ContentType.isAudioType(contentType) || ContentType.isVideoType(contentType)
                    || ContentType.isVCard(contentType);
    }

    /**
     * Empties both caches; exceptions are printed and swallowed, as in the two trim methods below.
     */
    public void clear() {
        try {
            mParts.evictAll();
            mSenderNames.evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearNamesToSize(int size) {
        try {
            mSenderNames.trimToSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearPartsToSize(int size) {
        try {
            mParts.trimToSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts before the first row so that row zero is tested too. Returns the matching row index.
     * If no row matches, it returns the row count, for example 3 for a three-row cursor. An empty
     * cursor gives 0 because the loop body never runs. The cursor is left moved.
     */
    public int findPositionOfMessageId(Cursor cursor, long messageId) {
        int position = 0;
        for(cursor.moveToPosition(-1); cursor.moveToNext();) {
            if(cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns._ID)) == messageId) {
                position = cursor.getPosition();
                break;
            }
            position = cursor.getCount();
        }
        return position;
    }

    /**
     * The cursor stays on the requested row afterwards.
     */
    public Message get(int position, Cursor cursor) {
        cursor.moveToPosition(position);
        return getMessage(cursor);
    }

    /**
     * Builds a pooled SmsMessage or MmsMessage from the current row. Any transport_type other than
     * "sms" is treated as MMS.
     */
    public Message getMessage(Cursor cursor) {
        Message.Type type;
        Message message = null;
        if(cursor.getString(cursor.getColumnIndex("transport_type")).equals("sms"))
            type = Message.Type.SMS;
        else
            type = Message.Type.MMS;

        switch (type) {
            case SMS:
                message = MessagePool.obtainSmsMessage();
                ((SmsMessage)message).body = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY));
                // The provider's box number indexes SmsBox, e.g. 2 gives SENT; a value outside
                // 0..6 raises an index exception and falls back to ALL.
                int smsBoxValue = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE));
                try {
                    ((SmsMessage)message).smsBox = SmsMessage.SmsBox.values()[smsBoxValue];
                } catch (Exception e) {
                    ((SmsMessage)message).smsBox = SmsMessage.SmsBox.ALL;
                }
                message.lock = cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns.LOCKED)) == 1;
                message.date = cursor.getLong(cursor.getColumnIndex(Telephony.BaseMmsColumns.DATE));
                int smsStatus = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.STATUS));
                // Any status other than complete or failed maps to PENDING.
                switch (smsStatus) {
                    case Telephony.TextBasedSmsColumns.STATUS_COMPLETE:
                        ((SmsMessage)message).status = SmsMessage.SmsStatus.STATUS_COMPLETE;
                        break;
                    case Telephony.TextBasedSmsColumns.STATUS_FAILED:
                        ((SmsMessage)message).status = SmsMessage.SmsStatus.STATUS_FAILED;
                        break;
                    default:
                        ((SmsMessage)message).status = SmsMessage.SmsStatus.PENDING;
                        break;
                }
                message.date = cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE));
                break;
            case MMS:
                message = MessagePool.obtainMmsMessage();
                // As for SMS, the box number indexes MmsBox (1 is INBOX); values outside 0..5 fall
                // back to ALL.
                int mmsBoxValue = cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_BOX));
                try {
                    ((MmsMessage)message).mmsBox = MmsMessage.MmsBox.values()[mmsBoxValue];
                } catch (Exception e) {
                    ((MmsMessage)message).mmsBox = MmsMessage.MmsBox.ALL;
                }
                ((MmsMessage)message).isOnlyText = cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns.TEXT_ONLY)) == 1;
                message.lock = cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns.LOCKED)) == 1;
                message.date = cursor.getLong(cursor.getColumnIndex(Telephony.BaseMmsColumns.DATE));
                int typeValue = cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_TYPE));
                // Retrieve-confirmation maps to INCOMING_RECEIVED, send-request to OUTGOING and
                // notification to INCOMING_TEMP. Other types leave messageType as it was, so a
                // recycled object keeps its earlier value.
                switch (typeValue) {
                    case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                        ((MmsMessage) message).messageType = MmsMessage.MessageType.INCOMING_RECEIVED;
                        break;
                    case PduHeaders.MESSAGE_TYPE_SEND_REQ:
                        ((MmsMessage) message).messageType = MmsMessage.MessageType.OUTGOING;
                        break;
                    case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                        ((MmsMessage) message).messageType = MmsMessage.MessageType.INCOMING_TEMP;
                        break;
                    default:
                        // Undetermined.
                }
        }

        // Normalizes the timestamp to milliseconds: a value later than now is divided by 1000.
        // 31,556,952,000 is one 365.2425-day year in milliseconds. For example, a seconds value of
        // 1,400,000,000 is below it and becomes 1,400,000,000,000.
        if (message.date > System.currentTimeMillis()) {
            message.date = message.date / 1000;
        } else if (message.date < 31556952000L) {
            // Dates within the first year of the epoch are taken to be in seconds and converted to milliseconds.
            message.date = message.date * 1000;
        }

        // Type and id are set for both kinds from the same row.
        message.type = type;
        message.id = cursor.getInt(cursor.getColumnIndex(Telephony.BaseMmsColumns._ID));
        return message;
    }

    /**
     * Delivers the result through the listener on the main thread, whether it comes from the cache
     * or from a load; a null listener is skipped. A cache miss loads on ExecutorManager's
     * executor, so two requests for the same id made before the first finishes both load, and the
     * later put replaces the earlier.
     */
    public void getMmsParts(final Context context, final int messageId, final MmsPartsListener listener) {
        final ArrayList cached = mParts.get(messageId);
        if (cached != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null)
                        listener.onMmsPartsRetrieved(cached);
                }
            });
        } else {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList parts = getMmsPartsSync(context, messageId);

                    // The put is synchronized on the cache, but the get above is not.
                    synchronized (mParts) {
                        mParts.put(messageId, parts);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null)
                                listener.onMmsPartsRetrieved(parts);
                        }
                    });
                }
            });
        }
    }

    public ArrayList getMmsPartsSync(Context context, int messageId) {
        ArrayList<Pair<String, Uri>> parts = new ArrayList<>();
        Uri uriPart = Uri.parse("content://mms/" + messageId + "/part");
        Cursor cPart = context.getContentResolver().query(uriPart, null, null, null, null);

        try {
            while (cPart != null && cPart.moveToNext()) {
                long id = cPart.getLong(cPart.getColumnIndex(Telephony.Mms.Part._ID));
                String text = cPart.getString(cPart.getColumnIndex(Telephony.Mms.Part.TEXT));
                // Null text and content type become empty strings so the checks below never
                // receive null.
                if(text == null)
                    text = "";
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms/part/"), id);
                String ct = cPart.getString(cPart.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
                if(ct == null)
                    ct = "";

                if(isSupported(ct)) {
                    // Text parts carry their text in place of the part Uri.
                    if(ContentType.isTextType(ct))
                        uri = Uri.parse(text);

                    parts.add(new Pair<>(ct, uri));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cPart != null)
                cPart.close();
        }
        return parts;
    }

    /**
     * Same cache-or-load flow as getMmsParts. The unknown-sender fallback is cached like a real
     * name, so that id is not looked up again until it is evicted.
     */
    public void getSenderName(final Context context, final int messageId, final SenderNameListener listener) {
        final String cached = mSenderNames.get(messageId);
        if (cached != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSenderNameRetrieved(cached);
                    }
                }
            });
        } else {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final String senderName = getSenderNameSync(context, messageId);

                    synchronized (mSenderNames) {
                        mSenderNames.put(messageId, senderName);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSenderNameRetrieved(senderName);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Entry counts, comparable with the 500-entry limits since each entry has size 1.
     */
    public int namesSize() {
        return mSenderNames.size();
    }

    public int partsSize() {
        return mParts.size();
    }

    /**
     * Base holder filled by getMessage; date is boxed and stays null until assigned.
     */
    public static class Message {
        public int id;
        public Long date;
        public boolean lock;

        public enum Type {
            SMS, MMS
        }

        public Type type = Type.SMS;

        /**
         * Equality uses the id alone, so an SMS and an MMS with the same id compare equal.
         */
        @Override
        public boolean equals(Object o) {
            Message m = (Message)o;
            return id == m.id;
        }

        /**
         * Only valid on SmsMessage instances; on an MmsMessage the cast throws ClassCastException.
         */
        public String getSmsMessage() {
            return ((SmsMessage)this).body;
        }
    }

    public static class MmsMessage extends Message {
        public enum MessageType {
            OUTGOING, INCOMING_TEMP, INCOMING_RECEIVED
        }

        /**
         * Order matters: getMessage picks a constant by the provider's numeric box, so index 0
         * must stay ALL, 1 INBOX and so on.
         */
        public enum MmsBox {
            ALL, INBOX, SENT, DRAFTS, OUTBOX, FAILED
        }

        public MessageType messageType = MessageType.INCOMING_RECEIVED;
        public MmsBox mmsBox = MmsBox.INBOX;
        public boolean isOnlyText;
    }

    public static class SmsMessage extends Message {
        public String body;

        public enum SmsStatus {
            PENDING, STATUS_FAILED, STATUS_COMPLETE
        }

        /**
         * Same ordinal rule as MmsBox: getMessage indexes this by the SMS type column.
         */
        public enum SmsBox {
            ALL, INBOX, SENT, DRAFT, OUTBOX, FAILED, QUEUED
        }

        /**
         * No default; getMessage sets it for every SMS row.
         */
        public SmsStatus status;
        public SmsBox smsBox = SmsBox.INBOX;

        /**
         * Provider Uri of this SMS, built from the SMS content Uri and its id.
         */
        public Uri getSmsUri() {
            return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
        }
    }
}
