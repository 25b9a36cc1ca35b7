/*
 * Reads contact data from the Android contacts provider by phone number or contact id: ids,
 * display names, photos, group members, and one contact's numbers with type labels. The cursor
 * reads sit in try blocks that close the cursor in finally and return a fallback on failure: -1,
 * the number itself, a default image or URI, or the list built so far. contactPhoto chains
 * contactIdFromNumber into photoUriFromContactId. getContacts feeds each group member's id through
 * phoneNumbersAndTypeFromContactId and turns every number into a Contact from ContactsCache.
 */
package com.project.materialmessaging.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.managers.SquareManager;

import java.util.ArrayList;

public class ContactUtils
{
    /**
     * Accepts null and already closed cursors, so finally blocks can call it without checks.
     */
    private static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
            if (!cursor.isClosed())
                cursor.close();
    }

    public static int contactIdFromNumber(Context context, String phoneNumber)
    {
        // Stays -1 when the lookup returns no row, the cursor is null or the query throws.
        int result = -1;
        Cursor contactLookupCursor = null;
        try
        {
            Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            contactLookupCursor = context.getContentResolver().query(phoneUri, new String[]{PhoneLookup._ID, PhoneLookup.NUMBER},
                    null, null, null);
            // Only the first row is read, even if PhoneLookup matches several contacts for the
            // number.
            if (contactLookupCursor != null && contactLookupCursor.moveToFirst())
                result = contactLookupCursor.getInt(contactLookupCursor.getColumnIndex(PhoneLookup._ID));
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            closeCursor(contactLookupCursor);
        }
        return result;
    }

    /**
     * Returns the id as text and, when no contact matches, returns the number itself so the caller
     * still gets a usable key.
     */
    public static String contactIdFromTelephone(Context context, String phoneNumber)
    {
        //region Parameters
        String id;
        ContentResolver contentResolver = context.getContentResolver();
        Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{PhoneLookup._ID};
        Cursor cursor = null;
        //endregion

        try
        {
            cursor = contentResolver.query(contactUri, projection, null, null, null);
            // On a fresh cursor moveToNext lands on the first row, and the finally block still
            // closes the cursor after this return.
            if (null != cursor && cursor.moveToNext())
                return cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // No matching contact: fall back to the normalized number
        try
        {
            // Strips formatting, so "(555) 010-2000" becomes "5550102000". If that throws, keypad
            // letters are converted to digits but punctuation is kept.
            id = PhoneNumberUtils.normalizeNumber(phoneNumber);
        } catch (Exception ex)
        {
            id = PhoneNumberUtils.convertKeypadLettersToDigits(phoneNumber);
        }
        return id;
    }

    public static String contactNameFromNumber(Context context, String phoneNumber)
    {
        String contactName = phoneNumber;
        // A null number returns null, and numbers shorter than 7 characters return unchanged
        // without a query.
        if (phoneNumber == null || phoneNumber.length() < 7)
            return contactName;

        Cursor cur = null;
        try
        {
            String normalized = PhoneNumberUtils.normalizeNumber(phoneNumber);
            Uri filter = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(normalized));
            cur = context.getContentResolver().query(filter,
                    new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER},
                    null, null, null);
            if (null != cur && cur.moveToFirst())
            {
                int personNameIdx = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME);

                contactName = cur.getString(personNameIdx);
                // A contact with an empty display name still shows the raw number.
                if (TextUtils.isEmpty(contactName))
                    contactName = phoneNumber;
            }
        } catch (Exception ex)
        {
            // On failure the number as passed in is returned, not its normalized form; finally
            // still closes the cursor.
            return phoneNumber;
        } finally
        {
            closeCursor(cur);
        }

        return contactName;
    }

    public static Bitmap contactPhoto(Context context, String number)
    {
        number = PhoneNumberUtils.normalizeNumber(number);
        // Gives -1 when no contact matches, and that id then finds no photo row.
        long contactId = contactIdFromNumber(context, number);
        Bitmap result;
        try
        {
            // With getDefault false, a missing photo gives Uri.EMPTY rather than the default
            // resource URI, so the default image comes only from the catch below.
            Uri photoUri = photoUriFromContactId(context, Long.valueOf(contactId).intValue(), true, false);
            result = SquareManager.sInstance.getRoundedImage(photoUri);
            // A null or zero-byte bitmap is treated like a failure, so it is also replaced by the
            // decoded ic_contact drawable.
            if (result == null || result.getByteCount() == 0)
                throw new NullPointerException("Contact photo unavailable");
        } catch (Exception ex)
        {
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact);
        } finally
        {
            closeCursor(null);
        }
        return result;
    }

    /**
     * Only home and mobile have their own labels, and every other phone type gets the tab_contacts
     * string.
     */
    private static String convertTypeToText(Context context, int type)
    {
        String result;
        switch (type)
        {
            case Phone.TYPE_HOME:
                result = context.getString(R.string.phone_home);
                break;
            case Phone.TYPE_MOBILE:
                result = context.getString(R.string.phone_mobile);
                break;
            default:
                result = context.getString(R.string.tab_contacts);
                break;
        }
        return result;
    }

    public static ArrayList getContacts(Context context, int groupId)
    {
        ArrayList<Contact> result = new ArrayList<>();
        //region Parameters
        ContentResolver contentResolver = context.getContentResolver();
        // Selects Data rows whose GROUP_ROW_ID equals groupId and reads only the contact id from
        // each.
        String whereFix = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "="
                + groupId;

        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID};
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                projection, whereFix, null, null);

        // cursor is read here before the null check below.
        Log.d(ContactUtils.class.getSimpleName(), "Group Contact Count: " + cursor.getCount());
        //endregion

        try
        {
            // One Contact is added per number, so a member with two numbers appears twice in the
            // result, each with its own label.
            while (null != cursor && cursor.moveToNext())
                for (Pair<String, String> numberAndType : phoneNumbersAndTypeFromContactId(context,
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))))
                {
                    Contact contact = ContactsCache.sInstance.getSync(context, numberAndType.first);
                    // The label comes from convertTypeToText, for example "mobile" for a
                    // TYPE_MOBILE number.
                    contact.mLabel = numberAndType.second;
                    result.add(contact);
                }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    public static ArrayList<Pair<String, String>> phoneNumbersAndTypeFromContactId(Context context, int contactId)
    {
        ArrayList<Pair<String, String>> phoneNumber = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        // These index into projection, keeping the column names and the reads in step.
        final int PHONE = 0;
        final int TYPE = 1;
        String where = Phone.CONTACT_ID + " = ?";
        String[] projection = new String[]{Phone.NUMBER, Phone.TYPE};
        Cursor cursor = contentResolver.query(Phone.CONTENT_URI,
                projection,
                where, new String[]{Integer.toString(contactId)}, null);
        try
        {
            while (cursor != null && cursor.moveToNext())
            {
                // Numbers are stored normalized, matching what contactPhoto and
                // contactNameFromNumber pass to their lookups.
                String num = PhoneNumberUtils.normalizeNumber(cursor.getString(cursor
                        .getColumnIndex(projection[PHONE])));
                int type = cursor.getInt(cursor
                        .getColumnIndex(projection[TYPE]));
                // With the mobile-only preference on, a contact with only a home number yields an
                // empty list.
                if (Preferences.sInstance.newMessageMobileOnly() && type != Phone.TYPE_MOBILE)
                    continue;

                phoneNumber.add(new Pair<>(num, convertTypeToText(context, type)));
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            closeCursor(cursor);
        }
        return phoneNumber;
    }

    /**
     * highRes picks PHOTO_URI over PHOTO_THUMBNAIL_URI; with no row or a failing read the result
     * is the ic_contact resource URI if getDefault, else Uri.EMPTY.
     */
    public static Uri photoUriFromContactId(Context context, int contactId, boolean highRes, boolean getDefault)
    {
        Uri result;
        final int HIGH = 1;
        final int LOW = 0;
        String where = ContactsContract.Contacts._ID + " = ?";
        String[] projection = new String[]{ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.PHOTO_URI};

        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                projection, where, new String[]{Integer.toString(contactId)}, null);

        try
        {
            // Uri.parse throws on a null column, so a contact without a photo also ends in the
            // catch.
            if (cursor != null && cursor.moveToNext())
                result = Uri.parse(cursor.getString(cursor.getColumnIndex(highRes ? projection[HIGH] : projection[LOW])));
            else
                throw new NullPointerException();
        } catch (Exception ex)
        {
            // getDefault picks between a URI to the bundled ic_contact drawable, built from the
            // package name and resource id, and Uri.EMPTY.
            if (getDefault)
                result = Uri.parse("android.resource://com.project.materialmessaging/" + R.drawable.ic_contact);
            else
                result = Uri.EMPTY;
        } finally
        {
            closeCursor(cursor);
        }
        return result;
    }
}
