/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts). It is not the
 * app's: the start and the tests register it so that the app's ContactsContract queries (phone
 * lookup, contacts, data and phones, groups, starred contacts, the profile, vCards) find the
 * contacts put into it. Data lives in an SQLite database of its own in the app's data folder;
 * contacts are put in by inserting into contacts, then their rows into data (contact_id,
 * mimetype, data1...), groups into groups, and the owner into profile.
 */
package com.project.materialmessaging.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";
    public static final String PHONE = "vnd.android.cursor.item/phone_v2";
    public static final String EMAIL = "vnd.android.cursor.item/email_v2";
    public static final String GROUP_MEMBERSHIP = "vnd.android.cursor.item/group_membership";

    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private static final int CONTACTS = 1, CONTACTS_ID = 2, LOOKUP = 3, LOOKUP_ID = 4, VCARD = 5, ENTITIES_ID = 6,
            LOOKUP_ENTITIES = 7, LOOKUP_ID_ENTITIES = 8;
    private static final int DATA = 10, DATA_ID = 11, PHONES = 12, PHONES_ID = 13, PHONES_FILTER = 14,
            PHONES_FILTER_ALL = 15, EMAILS = 16, EMAILS_FILTER = 17;
    private static final int PHONE_LOOKUP = 20, GROUPS = 21, GROUPS_ID = 22, GROUPS_SUMMARY = 23, PROFILE = 24;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/entities", ENTITIES_ID);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/entities", LOOKUP_ENTITIES);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#/entities", LOOKUP_ID_ENTITIES);
        MATCHER.addURI(AUTHORITY, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
        MATCHER.addURI(AUTHORITY, "data/phones/filter", PHONES_FILTER_ALL);
        MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/filter/*", EMAILS_FILTER);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(AUTHORITY, "groups/#", GROUPS_ID);
        MATCHER.addURI(AUTHORITY, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(AUTHORITY, "profile", PROFILE);
    }

    private Db mDb;

    private static class Db extends SQLiteOpenHelper {
        Db(Context context) {
            super(context, "contacts-standin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
                    + " starred INTEGER DEFAULT 0, photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT,"
                    + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
                    + " display_name_source INTEGER DEFAULT 40, in_visible_group INTEGER DEFAULT 1,"
                    + " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0)");
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
            for (int i = 1; i <= 14; i++) {
                data.append(", data").append(i).append(" TEXT");
            }
            db.execSQL(data.append(", data15 BLOB)").toString());
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
                    + " system_id TEXT, account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 1,"
                    + " deleted INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0, auto_add INTEGER DEFAULT 0,"
                    + " group_is_read_only INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
                    + " photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT)");
            db.execSQL("CREATE VIEW view_contacts AS SELECT contacts.*, EXISTS (SELECT 1 FROM data"
                    + " WHERE data.contact_id=contacts._id AND data.mimetype='" + PHONE + "') AS has_phone_number"
                    + " FROM contacts");
            db.execSQL("CREATE VIEW view_data AS SELECT data.*, data._id AS data_id, data.contact_id AS raw_contact_id,"
                    + " contacts.display_name AS display_name, contacts.lookup AS lookup, contacts.starred AS starred,"
                    + " contacts.photo_id AS photo_id, contacts.photo_uri AS photo_uri,"
                    + " contacts.photo_thumb_uri AS photo_thumb_uri, contacts.times_contacted AS times_contacted,"
                    + " contacts.last_time_contacted AS last_time_contacted,"
                    + " contacts.display_name_source AS display_name_source,"
                    + " contacts.in_visible_group AS in_visible_group"
                    + " FROM data JOIN contacts ON data.contact_id=contacts._id");
            db.execSQL("CREATE VIEW view_groups_summary AS SELECT groups.*,"
                    + " (SELECT COUNT(DISTINCT m.contact_id) FROM data m WHERE m.mimetype='" + GROUP_MEMBERSHIP + "'"
                    + " AND m.data1=groups._id) AS summ_count,"
                    + " (SELECT COUNT(DISTINCT m.contact_id) FROM data m WHERE m.mimetype='" + GROUP_MEMBERSHIP + "'"
                    + " AND m.data1=groups._id AND EXISTS (SELECT 1 FROM data p WHERE p.contact_id=m.contact_id"
                    + " AND p.mimetype='" + PHONE + "')) AS summ_phones"
                    + " FROM groups WHERE deleted=0");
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
            case CONTACTS: return "vnd.android.cursor.dir/contact";
            case CONTACTS_ID: case LOOKUP: case LOOKUP_ID: return "vnd.android.cursor.item/contact";
            case VCARD: return "text/x-vcard";
            case PHONES: case PHONES_FILTER: case PHONES_FILTER_ALL: return "vnd.android.cursor.dir/phone_v2";
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        List<String> segments = uri.getPathSegments();
        String limit = uri.getQueryParameter("limit");
        String table;
        String where = null;
        String[] whereArgs = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "view_contacts";
                break;
            case CONTACTS_ID:
                table = "view_contacts";
                where = "_id=?";
                whereArgs = new String[]{segments.get(1)};
                break;
            // The number in contacts/lookup/KEY/ID is not used here: only the lookup key selects
            // the contact, while the platform also goes by that contact id.
            case LOOKUP:
            case LOOKUP_ID:
                table = "view_contacts";
                where = "lookup=?";
                whereArgs = new String[]{segments.get(2)};
                break;
            case ENTITIES_ID:
                table = "view_data";
                where = "contact_id=?";
                whereArgs = new String[]{segments.get(1)};
                break;
            case LOOKUP_ENTITIES:
            case LOOKUP_ID_ENTITIES:
                table = "view_data";
                where = "lookup=?";
                whereArgs = new String[]{segments.get(2)};
                break;
            case DATA:
                table = "view_data";
                break;
            case DATA_ID:
                table = "view_data";
                where = "_id=?";
                whereArgs = new String[]{segments.get(1)};
                break;
            case PHONES:
            case PHONES_FILTER_ALL:
                table = "view_data";
                where = "mimetype='" + PHONE + "'";
                break;
            case PHONES_ID:
                table = "view_data";
                where = "mimetype='" + PHONE + "' AND _id=?";
                whereArgs = new String[]{segments.get(2)};
                break;
            // A filter here is a plain substring match against the display name or data1, unlike
            // the platform provider, which has its own name and phone-number matching for these
            // filter URIs.
            case PHONES_FILTER:
            case EMAILS_FILTER: {
                String filter = "%" + segments.get(3) + "%";
                table = "view_data";
                where = "mimetype=? AND (display_name LIKE ? OR data1 LIKE ?)";
                whereArgs = new String[]{segments.get(1).equals("phones") ? PHONE : EMAIL, filter, filter};
                break;
            }
            case EMAILS:
                table = "view_data";
                where = "mimetype='" + EMAIL + "'";
                break;
            case PHONE_LOOKUP:
                table = phoneLookupTable(db, segments.get(1));
                break;
            case GROUPS:
                table = "groups";
                break;
            case GROUPS_ID:
                table = "groups";
                where = "_id=?";
                whereArgs = new String[]{segments.get(1)};
                break;
            case GROUPS_SUMMARY:
                table = "view_groups_summary";
                break;
            case PROFILE:
                table = "profile";
                break;
            default:
                // Anything else the phone would know (directories, photos, ...) is empty here.
                return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
        String sql = SQLiteQueryBuilder.buildQueryString(false, table, projection, and(where, selection),
                null, null, sortOrder, limit);
        Cursor cursor = db.rawQuery(sql, concat(whereArgs, selectionArgs));
        cursor.setNotificationUri(getContext().getContentResolver(), AUTHORITY_URI);
        return cursor;
    }

    /**
     * The phone rows whose number is the same phone number as the given one (in any format), in
     * the columns of a phone lookup: _id is the contact's id.
     */
    private static String phoneLookupTable(SQLiteDatabase db, String number) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype=?", new String[]{PHONE});
        try {
            while (c.moveToNext()) {
                if (c.getString(1) != null && PhoneNumberUtils.compare(number, c.getString(1))) {
                    ids.add(Long.toString(c.getLong(0)));
                }
            }
        } finally {
            c.close();
        }
        return "(SELECT contact_id AS _id, contact_id, display_name, data1 AS number, data2 AS type, data3 AS label,"
                + " data4 AS normalized_number, lookup, starred, photo_id, photo_uri, photo_thumb_uri,"
                + " in_visible_group, times_contacted, last_time_contacted, display_name_source"
                + " FROM view_data WHERE _id IN (" + TextUtils.join(",", ids) + "))";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            // The platform provider refuses inserts into contacts and builds contacts from raw
            // contacts. Here a contact is a plain row, and one inserted without a lookup key gets
            // standin- followed by its new id, so lookup URIs and vCard requests can still find
            // it.
            case CONTACTS: {
                long id = db.insert("contacts", null, values);
                if (values == null || !values.containsKey("lookup")) {
                    ContentValues lookup = new ContentValues();
                    lookup.put("lookup", "standin-" + id);
                    db.update("contacts", lookup, "_id=?", new String[]{Long.toString(id)});
                }
                result = ContentUris.withAppendedId(Uri.withAppendedPath(AUTHORITY_URI, "contacts"), id);
                break;
            }
            // Data rows point straight at a contact through contact_id here. On the platform they
            // belong to a raw contact through raw_contact_id, which view_data only fakes by
            // copying contact_id.
            case DATA:
                result = ContentUris.withAppendedId(Uri.withAppendedPath(AUTHORITY_URI, "data"), db.insert("data", null, values));
                break;
            case GROUPS:
                result = ContentUris.withAppendedId(Uri.withAppendedPath(AUTHORITY_URI, "groups"), db.insert("groups", null, values));
                break;
            case PROFILE:
                db.delete("profile", null, null);
                db.insert("profile", null, values);
                result = Uri.withAppendedPath(AUTHORITY_URI, "profile");
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = mDb.getWritableDatabase().update(target[0], values, and(target[1], selection),
                concat(target[2] == null ? null : new String[]{target[2]}, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        String[] target = target(uri);
        String where = and(target[1], selection);
        String[] whereArgs = concat(target[2] == null ? null : new String[]{target[2]}, selectionArgs);
        if (target[0].equals("contacts")) {
            // A contact's data rows go with it.
            db.execSQL("DELETE FROM data WHERE contact_id IN (SELECT _id FROM contacts"
                    + (where == null ? "" : " WHERE " + where) + ")", whereArgs == null ? new String[0] : whereArgs);
        }
        int count = db.delete(target[0], where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Table, fixed condition and its one argument for the URIs that can be changed. */
    private static String[] target(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: return new String[]{"contacts", null, null};
            case CONTACTS_ID: return new String[]{"contacts", "_id=?", uri.getLastPathSegment()};
            case DATA: return new String[]{"data", null, null};
            case DATA_ID: return new String[]{"data", "_id=?", uri.getLastPathSegment()};
            case GROUPS: return new String[]{"groups", null, null};
            case GROUPS_ID: return new String[]{"groups", "_id=?", uri.getLastPathSegment()};
            case PROFILE: return new String[]{"profile", null, null};
            default: throw new IllegalArgumentException("Cannot change " + uri);
        }
    }

    /** A contact's vCard (contacts/as_vcard/LOOKUP_KEY): its name and phone numbers. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != VCARD) {
            throw new FileNotFoundException("No file at " + uri);
        }
        String lookup = uri.getLastPathSegment();
        StringBuilder vcard = new StringBuilder();
        Cursor c = mDb.getReadableDatabase().rawQuery("SELECT display_name, mimetype, data1, data2 FROM view_data"
                + " WHERE lookup=? ORDER BY _id", new String[]{lookup});
        try {
            while (c.moveToNext()) {
                if (vcard.length() == 0) {
                    String name = c.getString(0) == null ? "" : c.getString(0);
                    // The whole display name goes into the family-name part of N. The vCard
                    // carries only FN, N, TEL and EMAIL, far fewer properties than the platform
                    // provider writes for a contact.
                    vcard.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(name).append("\r\nN:").append(name).append(";;;;\r\n");
                }
                if (PHONE.equals(c.getString(1))) {
                    vcard.append("TEL;TYPE=").append(phoneType(c.getInt(3))).append(':').append(c.getString(2)).append("\r\n");
                } else if (EMAIL.equals(c.getString(1))) {
                    vcard.append("EMAIL:").append(c.getString(2)).append("\r\n");
                }
            }
        } finally {
            c.close();
        }
        if (vcard.length() == 0) {
            throw new FileNotFoundException("No contact " + lookup);
        }
        vcard.append("END:VCARD\r\n");
        File file = new File(getContext().getCacheDir(), "vcard-" + lookup.hashCode() + ".vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(vcard.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return "HOME";
            case Phone.TYPE_MOBILE: return "CELL";
            case Phone.TYPE_WORK: return "WORK";
            default: return "VOICE";
        }
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return TextUtils.isEmpty(b) ? null : b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String[] a, String[] b) {
        if (a == null || a.length == 0) return b;
        if (b == null || b.length == 0) return a;
        String[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
