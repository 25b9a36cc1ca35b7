/*
 * Stand-in for the phone's telephony provider (the part of the phone that stores SMS, MMS, threads
 * and APNs). It is not the app's: the start and the tests register it under the authorities sms,
 * mms, mms-sms and telephony so that the app reads and writes messages as it does on a phone.
 * Data lives in an SQLite database of its own in the app's data folder.
 */
package com.project.materialmessaging.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TelephonyProvider extends ContentProvider {

    /** The authorities this provider answers for; register one instance under each. */
    public static final String[] AUTHORITIES = {"sms", "mms", "mms-sms", "telephony"};

    /**
     * System property holding the MMSC URL that the APN row gives; set by whoever starts the
     * stand-in MMSC ({@link Mmsc#start()}) before this provider is created.
     */
    public static final String MMSC_URL_PROPERTY = "device.mmsc.url";

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");
    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
    private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

    private static final int SMS = 1, SMS_ID = 2, SMS_BOX = 3, SMS_BOX_ID = 4;
    private static final int MMS = 10, MMS_ID = 11, MMS_BOX = 12, MMS_BOX_ID = 13, MMS_PART = 14,
            MMS_PART_ID = 15, MMS_MSG_PART = 16, MMS_MSG_ADDR = 17;
    private static final int THREADS = 20, THREAD_MESSAGES = 21, THREAD_ID = 22, CANONICAL = 23,
            CANONICAL_ID = 24, SEARCH = 25;
    private static final int CARRIERS = 30, CARRIERS_CURRENT = 31, CARRIERS_PREFER = 32, CARRIERS_ID = 33;

    /** SMS box names as the path gives them, index = the sms.type value. */
    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    /** MMS box names as the path gives them, index = the pdu.msg_box value. */
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox", "failed");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        for (String box : SMS_BOXES.subList(1, SMS_BOXES.size())) {
            MATCHER.addURI("sms", box, SMS_BOX);
            MATCHER.addURI("sms", box + "/#", SMS_BOX_ID);
        }
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#", MMS_ID);
        for (String box : MMS_BOXES.subList(1, MMS_BOXES.size())) {
            MATCHER.addURI("mms", box, MMS_BOX);
            MATCHER.addURI("mms", box + "/#", MMS_BOX_ID);
        }
        MATCHER.addURI("mms", "part", MMS_PART);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms", "#/part", MMS_MSG_PART);
        MATCHER.addURI("mms", "#/addr", MMS_MSG_ADDR);
        MATCHER.addURI("mms-sms", "conversations", THREADS);
        MATCHER.addURI("mms-sms", "conversations/#", THREAD_MESSAGES);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL);
        MATCHER.addURI("mms-sms", "canonical-address/#", CANONICAL_ID);
        MATCHER.addURI("mms-sms", "search", SEARCH);
        MATCHER.addURI("telephony", "carriers", CARRIERS);
        MATCHER.addURI("telephony", "carriers/current", CARRIERS_CURRENT);
        MATCHER.addURI("telephony", "carriers/preferapn", CARRIERS_PREFER);
        MATCHER.addURI("telephony", "carriers/#", CARRIERS_ID);
    }

    /** Columns both message tables have, then those of one table only (NULL in the other's rows). */
    private static final String[] COMMON_COLUMNS = {"_id", "thread_id", "date", "date_sent", "read", "seen", "locked", "sub_id"};
    private static final String[] SMS_ONLY_COLUMNS = {"address", "body", "type", "status", "error_code", "person",
            "protocol", "subject", "service_center", "reply_path_present"};
    private static final String[] MMS_ONLY_COLUMNS = {"tr_id", "m_id", "sub", "sub_cs", "m_type", "msg_box", "d_rpt",
            "rr", "err_type", "st", "text_only", "ct_t", "ct_l", "exp", "m_size", "m_cls", "resp_st", "retr_st", "pri",
            "read_status", "d_tm", "v"};
    /** The MMS message types that show in a conversation: send req, notification ind, retrieve conf. */
    private static final String SHOWN_MMS = "msg_box!=3 AND m_type IN (128,130,132)";

    private Db mDb;

    private static class Db extends SQLiteOpenHelper {
        Db(Context context) {
            super(context, "telephony-standin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                    + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                    + " type INTEGER DEFAULT 1, reply_path_present INTEGER, subject TEXT, body TEXT,"
                    + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1, creator TEXT)");
            db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                    + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                    + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
                    + " retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER,"
                    + " d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                    + " err_type INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0, creator TEXT)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                    + " address TEXT, type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                    + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                    + " ctt_t TEXT, _data TEXT, text TEXT)");
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                    + " error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
            db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
                    + " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT, proxy TEXT, port TEXT,"
                    + " mmsproxy TEXT, mmsport TEXT, mmsc TEXT, authtype INTEGER DEFAULT -1, type TEXT,"
                    + " current INTEGER, protocol TEXT, roaming_protocol TEXT, carrier_enabled INTEGER DEFAULT 1,"
                    + " sub_id INTEGER DEFAULT -1)");

            // The carrier's MMS APN, pointing at the stand-in MMSC on this machine.
            ContentValues apn = new ContentValues();
            apn.put("name", "Stand-in carrier MMS");
            apn.put("numeric", "310260");
            apn.put("mcc", "310");
            apn.put("mnc", "260");
            apn.put("apn", "mms");
            apn.put("type", "default,mms,supl");
            apn.put("current", 1);
            // Unlike a phone, whose APN table comes from the carrier's settings, the carriers
            // table here starts with this one fixed row. Its mmsc comes from the system property
            // only when the database file is first made, because SQLiteOpenHelper runs onCreate
            // once per file. An Mmsc started later on another port is therefore not seen by a
            // database that already exists; it gets an empty mmsc if the property was unset at
            // creation.
            apn.put("mmsc", System.getProperty(MMSC_URL_PROPERTY, ""));
            apn.put("mmsproxy", "");
            apn.put("mmsport", "");
            db.insert("carriers", null, apn);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mDb = new Db(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        mDb.close();
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SMS: case SMS_BOX: return "vnd.android.cursor.dir/sms";
            case SMS_ID: case SMS_BOX_ID: return "vnd.android.cursor.item/sms";
            case MMS: case MMS_BOX: return "vnd.android-dir/mms";
            case MMS_ID: case MMS_BOX_ID: return "vnd.android/mms";
            case MMS_PART_ID: return partType(ContentUris.parseId(uri));
            default: return null;
        }
    }

    private String partType(long partId) {
        Cursor c = mDb.getReadableDatabase().query("part", new String[]{"ct"}, "_id=?", args(partId), null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // QUERY

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        int match = MATCHER.match(uri);
        Cursor cursor;
        Uri notify;
        switch (match) {
            case SMS: case SMS_ID: case SMS_BOX: case SMS_BOX_ID:
                cursor = select(db, "sms", null, projection, and(smsWhere(uri, match), selection),
                        concat(smsWhereArgs(uri, match), selectionArgs), sortOrder != null ? sortOrder : "date DESC");
                notify = SMS_URI;
                break;
            case MMS: case MMS_ID: case MMS_BOX: case MMS_BOX_ID:
                cursor = select(db, "pdu", null, projection, and(mmsWhere(uri, match), selection),
                        concat(mmsWhereArgs(uri, match), selectionArgs), sortOrder != null ? sortOrder : "date DESC");
                notify = MMS_URI;
                break;
            case MMS_PART:
                cursor = select(db, "part", null, projection, selection, selectionArgs, sortOrder);
                notify = MMS_URI;
                break;
            case MMS_PART_ID:
                cursor = select(db, "part", null, projection, and("_id=?", selection),
                        concat(args(ContentUris.parseId(uri)), selectionArgs), sortOrder);
                notify = MMS_URI;
                break;
            case MMS_MSG_PART:
                cursor = select(db, "part", null, projection, and("mid=?", selection),
                        concat(args(uri.getPathSegments().get(0)), selectionArgs), sortOrder != null ? sortOrder : "seq");
                notify = MMS_URI;
                break;
            case MMS_MSG_ADDR:
                cursor = select(db, "addr", null, projection, and("msg_id=?", selection),
                        concat(args(uri.getPathSegments().get(0)), selectionArgs), sortOrder);
                notify = MMS_URI;
                break;
            // The platform's provider gives the threads table only for the simple=true form; its
            // plain form gives one row per thread built from that thread's newest message. Code
            // that reads message columns from the plain form finds threads columns here instead.
            case THREADS:
                // The thread list; "simple=true" and the plain form both give the threads table.
                cursor = select(db, "threads", null, projection, selection, selectionArgs, sortOrder != null ? sortOrder : "date DESC");
                notify = MMS_SMS_URI;
                break;
            case THREAD_MESSAGES:
                cursor = select(db, conversationTable(), args(uri.getLastPathSegment(), uri.getLastPathSegment()),
                        projection, selection, selectionArgs, sortOrder != null ? sortOrder : "normalized_date ASC");
                notify = MMS_SMS_URI;
                break;
            case THREAD_ID: {
                List<String> recipients = uri.getQueryParameters("recipient");
                MatrixCursor ids = new MatrixCursor(new String[]{"_id"});
                if (!recipients.isEmpty()) {
                    ids.addRow(new Object[]{getOrCreateThreadId(mDb.getWritableDatabase(), recipients)});
                }
                return ids;
            }
            case CANONICAL:
                cursor = select(db, "canonical_addresses", null, projection, selection, selectionArgs, sortOrder);
                notify = MMS_SMS_URI;
                break;
            case CANONICAL_ID:
                cursor = select(db, "canonical_addresses", null, projection, and("_id=?", selection),
                        concat(args(ContentUris.parseId(uri)), selectionArgs), sortOrder);
                notify = MMS_SMS_URI;
                break;
            case SEARCH: {
                String pattern = uri.getQueryParameter("pattern");
                String like = "%" + (pattern == null ? "" : pattern) + "%";
                cursor = select(db, searchTable(), args(like, like), projection, selection, selectionArgs,
                        sortOrder != null ? sortOrder : "thread_id ASC, date DESC");
                notify = MMS_SMS_URI;
                break;
            }
            case CARRIERS:
                cursor = select(db, "carriers", null, projection, selection, selectionArgs, sortOrder);
                notify = CARRIERS_URI;
                break;
            case CARRIERS_CURRENT:
            // Here preferapn gives the same current=1 rows as carriers/current. The platform's
            // provider keeps one preferred APN id apart from the current flag and answers
            // preferapn with that single row, so a test cannot tell the two apart here.
            case CARRIERS_PREFER:
                cursor = select(db, "carriers", null, projection, and("current=1", selection), selectionArgs,
                        sortOrder != null ? sortOrder : "_id");
                notify = CARRIERS_URI;
                break;
            case CARRIERS_ID:
                cursor = select(db, "carriers", null, projection, and("_id=?", selection),
                        concat(args(ContentUris.parseId(uri)), selectionArgs), sortOrder);
                notify = CARRIERS_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), notify);
        return cursor;
    }

    /** SELECT projection FROM from WHERE selection ORDER BY sortOrder; the FROM's own args go first. */
    private static Cursor select(SQLiteDatabase db, String from, String[] fromArgs, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, from, projection, selection, null, null, sortOrder, null);
        return db.rawQuery(sql, concat(fromArgs, selectionArgs));
    }

    /** One thread's SMS and MMS merged, with transport_type "sms" or "mms"; two args: the thread id twice. */
    private static String conversationTable() {
        StringBuilder sms = new StringBuilder("SELECT 'sms' AS transport_type");
        StringBuilder mms = new StringBuilder("SELECT 'mms' AS transport_type");
        for (String column : COMMON_COLUMNS) {
            sms.append(", ").append(column);
            mms.append(", ").append(column);
        }
        // SMS dates are in milliseconds, MMS dates in seconds.
        sms.append(", date AS normalized_date");
        mms.append(", date * 1000 AS normalized_date");
        for (String column : SMS_ONLY_COLUMNS) {
            sms.append(", ").append(column);
            mms.append(", NULL AS ").append(column);
        }
        for (String column : MMS_ONLY_COLUMNS) {
            sms.append(", NULL AS ").append(column);
            mms.append(", ").append(column);
        }
        sms.append(" FROM sms WHERE thread_id=? AND type!=3");
        mms.append(" FROM pdu WHERE thread_id=? AND ").append(SHOWN_MMS);
        return "(" + sms + " UNION ALL " + mms + ")";
    }

    /** SMS bodies and MMS text parts that hold the pattern; two args: the LIKE pattern twice. */
    private static String searchTable() {
        return "(SELECT _id, thread_id, address, body, date, date_sent, 'sms' AS transport_type FROM sms"
                + " WHERE type!=3 AND body LIKE ?"
                + " UNION ALL SELECT pdu._id AS _id, pdu.thread_id AS thread_id,"
                + " (SELECT address FROM addr WHERE msg_id=pdu._id AND type=(CASE WHEN pdu.msg_box=1 THEN 137 ELSE 151 END) LIMIT 1) AS address,"
                + " part.text AS body, pdu.date * 1000 AS date, pdu.date_sent AS date_sent, 'mms' AS transport_type"
                + " FROM pdu JOIN part ON part.mid=pdu._id WHERE part.ct='text/plain' AND part.text LIKE ?)";
    }

    // ---------------------------------------------------------------------------------------------
    // INSERT

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        int match = MATCHER.match(uri);
        Uri result;
        switch (match) {
            case SMS:
            case SMS_BOX: {
                if (match == SMS_BOX) {
                    values.put("type", SMS_BOXES.indexOf(uri.getPathSegments().get(0)));
                }
                if (!values.containsKey("date")) {
                    values.put("date", System.currentTimeMillis());
                }
                if (values.get("thread_id") == null || values.getAsLong("thread_id") <= 0) {
                    String address = values.getAsString("address");
                    if (TextUtils.isEmpty(address)) {
                        throw new IllegalArgumentException("An SMS needs a thread_id or an address");
                    }
                    values.put("thread_id", getOrCreateThreadId(db, Collections.singletonList(address)));
                }
                long id = db.insert("sms", null, values);
                updateThread(db, values.getAsLong("thread_id"), false);
                result = ContentUris.withAppendedId(SMS_URI, id);
                notifyChange(SMS_URI);
                break;
            }
            case MMS:
            case MMS_BOX: {
                if (match == MMS_BOX) {
                    values.put("msg_box", MMS_BOXES.indexOf(uri.getPathSegments().get(0)));
                }
                if (!values.containsKey("date")) {
                    values.put("date", System.currentTimeMillis() / 1000);
                }
                long id = db.insert("pdu", null, values);
                if (values.getAsLong("thread_id") != null) {
                    updateThread(db, values.getAsLong("thread_id"), false);
                }
                result = ContentUris.withAppendedId(MMS_URI, id);
                notifyChange(MMS_URI);
                break;
            }
            case MMS_MSG_PART: {
                long messageId = Long.parseLong(uri.getPathSegments().get(0));
                values.put("mid", messageId);
                // No data file is made at insert. The platform's provider creates a PART_ file and
                // sets _data when a non-text part is inserted. Here _data stays null until
                // openFile first opens the part, so a query right after insert shows no _data.
                long id = db.insert("part", null, values);
                updateThreadsOf(db, "pdu", "_id=?", args(messageId), false);
                result = ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
                notifyChange(MMS_URI);
                break;
            }
            case MMS_MSG_ADDR: {
                values.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
                long id = db.insert("addr", null, values);
                result = Uri.parse("content://mms/" + uri.getPathSegments().get(0) + "/addr/" + id);
                notifyChange(MMS_URI);
                break;
            }
            case CANONICAL: {
                long id = db.insert("canonical_addresses", null, values);
                result = ContentUris.withAppendedId(Uri.parse("content://mms-sms/canonical-address"), id);
                break;
            }
            case CARRIERS: {
                long id = db.insert("carriers", null, values);
                result = ContentUris.withAppendedId(CARRIERS_URI, id);
                notifyChange(CARRIERS_URI);
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // UPDATE

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        int match = MATCHER.match(uri);
        int count;
        switch (match) {
            case SMS: case SMS_ID: case SMS_BOX: case SMS_BOX_ID: {
                String where = and(smsWhere(uri, match), selection);
                String[] whereArgs = concat(smsWhereArgs(uri, match), selectionArgs);
                count = updateMessages(db, "sms", values, where, whereArgs);
                notifyChange(SMS_URI);
                break;
            }
            case MMS: case MMS_ID: case MMS_BOX: case MMS_BOX_ID: {
                String where = and(mmsWhere(uri, match), selection);
                String[] whereArgs = concat(mmsWhereArgs(uri, match), selectionArgs);
                count = updateMessages(db, "pdu", values, where, whereArgs);
                notifyChange(MMS_URI);
                break;
            }
            case MMS_PART_ID:
                count = db.update("part", values, and("_id=?", selection), concat(args(ContentUris.parseId(uri)), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case MMS_MSG_PART:
                count = db.update("part", values, and("mid=?", selection), concat(args(uri.getPathSegments().get(0)), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case MMS_MSG_ADDR:
                count = db.update("addr", values, and("msg_id=?", selection), concat(args(uri.getPathSegments().get(0)), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case THREAD_MESSAGES: {
                // Changes every message of the thread, e.g. read=1 to mark it read.
                String[] whereArgs = concat(args(uri.getLastPathSegment()), selectionArgs);
                count = updateMessages(db, "sms", values, and("thread_id=?", selection), whereArgs)
                        + updateMessages(db, "pdu", values, and("thread_id=?", selection), whereArgs);
                notifyChange(SMS_URI);
                notifyChange(MMS_URI);
                break;
            }
            // For preferapn this stub writes the values into the current=1 rows. The platform's
            // provider reads an apn_id from the values and stores it as the preferred APN without
            // changing any row.
            case CARRIERS: case CARRIERS_CURRENT: case CARRIERS_PREFER: case CARRIERS_ID: {
                String where = match == CARRIERS_ID ? "_id=?" : match == CARRIERS ? null : "current=1";
                String[] whereArgs = match == CARRIERS_ID ? args(ContentUris.parseId(uri)) : null;
                count = db.update("carriers", values, and(where, selection), concat(whereArgs, selectionArgs));
                notifyChange(CARRIERS_URI);
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot update " + uri);
        }
        return count;
    }

    private int updateMessages(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
        Set<Long> threads = threadsOf(db, table, where, whereArgs);
        int count = db.update(table, values, where, whereArgs);
        if (values.containsKey("thread_id") && values.getAsLong("thread_id") != null) {
            threads.add(values.getAsLong("thread_id"));
        }
        for (long threadId : threads) {
            updateThread(db, threadId, false);
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------------
    // DELETE

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        int match = MATCHER.match(uri);
        int count;
        switch (match) {
            case SMS: case SMS_ID: case SMS_BOX: case SMS_BOX_ID:
                count = deleteMessages(db, "sms", and(smsWhere(uri, match), selection), concat(smsWhereArgs(uri, match), selectionArgs));
                notifyChange(SMS_URI);
                break;
            case MMS: case MMS_ID: case MMS_BOX: case MMS_BOX_ID:
                count = deleteMessages(db, "pdu", and(mmsWhere(uri, match), selection), concat(mmsWhereArgs(uri, match), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case MMS_PART_ID:
                count = deleteParts(db, and("_id=?", selection), concat(args(ContentUris.parseId(uri)), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case MMS_MSG_PART:
                count = deleteParts(db, and("mid=?", selection), concat(args(uri.getPathSegments().get(0)), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case MMS_MSG_ADDR:
                count = db.delete("addr", and("msg_id=?", selection), concat(args(uri.getPathSegments().get(0)), selectionArgs));
                notifyChange(MMS_URI);
                break;
            case THREADS:
            case THREAD_MESSAGES: {
                // Deletes the messages of one thread (or of all) that the selection picks.
                String where = match == THREADS ? selection : and("thread_id=?", selection);
                String[] whereArgs = match == THREADS ? selectionArgs : concat(args(uri.getLastPathSegment()), selectionArgs);
                count = deleteMessages(db, "sms", where, whereArgs) + deleteMessages(db, "pdu", where, whereArgs);
                notifyChange(SMS_URI);
                notifyChange(MMS_URI);
                break;
            }
            case CARRIERS:
                count = db.delete("carriers", selection, selectionArgs);
                notifyChange(CARRIERS_URI);
                break;
            case CARRIERS_ID:
                count = db.delete("carriers", and("_id=?", selection), concat(args(ContentUris.parseId(uri)), selectionArgs));
                notifyChange(CARRIERS_URI);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        return count;
    }

    private int deleteMessages(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        Set<Long> threads = threadsOf(db, table, where, whereArgs);
        if (table.equals("pdu")) {
            // A deleted MMS takes its parts and addresses with it.
            Cursor c = db.query("pdu", new String[]{"_id"}, where, whereArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    deleteParts(db, "mid=?", args(c.getLong(0)));
                    db.delete("addr", "msg_id=?", args(c.getLong(0)));
                }
            } finally {
                c.close();
            }
        }
        int count = db.delete(table, where, whereArgs);
        for (long threadId : threads) {
            updateThread(db, threadId, true);
        }
        return count;
    }

    private int deleteParts(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor c = db.query("part", new String[]{"_data"}, where, whereArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
        } finally {
            c.close();
        }
        Set<Long> threads = new HashSet<>();
        Cursor owners = db.rawQuery("SELECT DISTINCT pdu.thread_id FROM pdu JOIN part ON part.mid=pdu._id WHERE "
                + "part._id IN (SELECT _id FROM part" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")", whereArgs);
        try {
            while (owners.moveToNext()) {
                if (!owners.isNull(0)) threads.add(owners.getLong(0));
            }
        } finally {
            owners.close();
        }
        int count = db.delete("part", where, whereArgs);
        for (long threadId : threads) {
            updateThread(db, threadId, false);
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------------
    // PART DATA

    /**
     * Opens a part's data file (content://mms/part/ID), making it on first use; a text part
     * opened for reading gives its text.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != MMS_PART_ID) {
            throw new FileNotFoundException("No file at " + uri);
        }
        long partId = ContentUris.parseId(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        Cursor c = db.query("part", new String[]{"_data", "text"}, "_id=?", args(partId), null, null, null);
        String path;
        String text;
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No part " + partId);
            }
            path = c.getString(0);
            text = c.getString(1);
        } finally {
            c.close();
        }
        File file;
        // A part with no _data gets a file made here on first open, named PART_ plus the part id
        // under the files folder's mms-parts directory. A text part opened without "w" gets its
        // text column written into that new file. The platform's provider opens only an existing
        // _data path and gives FileNotFoundException when it is null, so text parts are never
        // readable as files there. Only the first open copies the text. Later changes to the text
        // column do not reach the file.
        if (path == null) {
            File dir = new File(getContext().getFilesDir(), "mms-parts");
            dir.mkdirs();
            file = new File(dir, "PART_" + partId);
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            db.update("part", values, "_id=?", args(partId));
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (text != null && !mode.contains("w")) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        } else {
            file = new File(path);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    // ---------------------------------------------------------------------------------------------
    // THREADS

    /**
     * The thread whose recipients are exactly these addresses, made (with their canonical
     * addresses) when there is none yet.
     */
    private synchronized long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String recipient : recipients) {
            long id = canonicalAddressId(db, recipient);
            if (!ids.contains(id)) ids.add(id);
        }
        Collections.sort(ids);
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        values.put("snippet", "");
        // The thread type follows the count of distinct canonical ids. For example, recipients
        // "5551234" and "555-1234" compare equal through PhoneNumberUtils.compare, so they share
        // one canonical id and make a common thread, not a broadcast one.
        values.put("type", ids.size() > 1 ? Telephony.Threads.BROADCAST_THREAD : Telephony.Threads.COMMON_THREAD);
        return db.insert("threads", null, values);
    }

    private long canonicalAddressId(SQLiteDatabase db, String address) {
        boolean email = address.contains("@");
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (email ? address.equalsIgnoreCase(known)
                        : address.equals(known) || (!known.contains("@") && PhoneNumberUtils.compare(address, known))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    private static Set<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        Set<Long> threads = new HashSet<>();
        Cursor c = db.query(true, table, new String[]{"thread_id"}, where, whereArgs, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) threads.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return threads;
    }

    private void updateThreadsOf(SQLiteDatabase db, String table, String where, String[] whereArgs, boolean dropEmpty) {
        for (long threadId : threadsOf(db, table, where, whereArgs)) {
            updateThread(db, threadId, dropEmpty);
        }
    }

    /**
     * Recounts a thread from its messages: count, date and snippet of the newest, read, errors and
     * attachments. With dropEmpty, a thread left with no message at all is removed.
     */
    private void updateThread(SQLiteDatabase db, long threadId, boolean dropEmpty) {
        String[] id = args(threadId);
        if (dropEmpty && DatabaseUtils.longForQuery(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=?)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=?)", args(threadId, threadId)) == 0) {
            db.delete("threads", "_id=?", id);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message_count", DatabaseUtils.longForQuery(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=? AND type!=3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=? AND " + SHOWN_MMS + ")", args(threadId, threadId)));
        long unread = DatabaseUtils.longForQuery(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=? AND type!=3 AND read=0)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=? AND " + SHOWN_MMS + " AND read=0)", args(threadId, threadId));
        values.put("read", unread == 0 ? 1 : 0);
        values.put("error", DatabaseUtils.longForQuery(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=? AND type=5)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=? AND (msg_box=5 OR err_type>=10))", args(threadId, threadId)));
        values.put("has_attachment", DatabaseUtils.longForQuery(db, "SELECT EXISTS (SELECT 1 FROM part JOIN pdu ON part.mid=pdu._id"
                + " WHERE pdu.thread_id=? AND part.ct NOT IN ('text/plain','application/smil'))", id));
        Cursor newest = db.rawQuery("SELECT date, body, 0 FROM sms WHERE thread_id=? AND type!=3"
                + " UNION ALL SELECT date * 1000, sub, sub_cs FROM pdu WHERE thread_id=? AND " + SHOWN_MMS
                + " ORDER BY 1 DESC LIMIT 1", args(threadId, threadId));
        try {
            if (newest.moveToFirst()) {
                values.put("date", newest.getLong(0));
                values.put("snippet", newest.getString(1));
                values.put("snippet_cs", newest.getInt(2));
            }
        } finally {
            newest.close();
        }
        db.update("threads", values, "_id=?", id);
    }

    // ---------------------------------------------------------------------------------------------
    // HELPERS

    private static String smsWhere(Uri uri, int match) {
        switch (match) {
            case SMS_ID: return "_id=?";
            case SMS_BOX: return "type=?";
            case SMS_BOX_ID: return "type=? AND _id=?";
            default: return null;
        }
    }

    private static String[] smsWhereArgs(Uri uri, int match) {
        switch (match) {
            case SMS_ID: return args(uri.getLastPathSegment());
            case SMS_BOX: return args(SMS_BOXES.indexOf(uri.getPathSegments().get(0)));
            case SMS_BOX_ID: return args(SMS_BOXES.indexOf(uri.getPathSegments().get(0)), uri.getLastPathSegment());
            default: return null;
        }
    }

    private static String mmsWhere(Uri uri, int match) {
        switch (match) {
            case MMS_ID: return "_id=?";
            case MMS_BOX: return "msg_box=?";
            case MMS_BOX_ID: return "msg_box=? AND _id=?";
            default: return null;
        }
    }

    private static String[] mmsWhereArgs(Uri uri, int match) {
        switch (match) {
            case MMS_ID: return args(uri.getLastPathSegment());
            case MMS_BOX: return args(MMS_BOXES.indexOf(uri.getPathSegments().get(0)));
            case MMS_BOX_ID: return args(MMS_BOXES.indexOf(uri.getPathSegments().get(0)), uri.getLastPathSegment());
            default: return null;
        }
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return TextUtils.isEmpty(b) ? null : b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private static String[] concat(String[] a, String[] b) {
        if (a == null || a.length == 0) return b;
        if (b == null || b.length == 0) return a;
        String[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (!uri.equals(MMS_SMS_URI) && !uri.equals(CARRIERS_URI)) {
            // Message changes also change the threads and conversations built from them.
            getContext().getContentResolver().notifyChange(MMS_SMS_URI, null);
            getContext().getContentResolver().notifyChange(CONVERSATIONS_URI, null);
        }
    }
}
