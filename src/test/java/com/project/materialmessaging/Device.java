package com.project.materialmessaging;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;

import com.project.materialmessaging.receivers.SmsReceiver;
import com.project.materialmessaging.stubs.ContactsProvider;
import com.project.materialmessaging.stubs.MediaProvider;
import com.project.materialmessaging.stubs.Mmsc;
import com.project.materialmessaging.stubs.TelephonyProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The phone's parts for a test: the stand-in telephony and contacts providers registered under
 * their authorities, and the stand-in MMSC running on 127.0.0.1 (started first, so that the APN
 * row gives its URL). Call {@link #stop()} when done.
 */
public final class Device {
    public final TelephonyProvider telephony;
    public final ContactsProvider contacts;
    public final Mmsc mmsc;

    private Device(TelephonyProvider telephony, ContactsProvider contacts, Mmsc mmsc) {
        this.telephony = telephony;
        this.contacts = contacts;
        this.mmsc = mmsc;
    }

    public static Device start() throws IOException {
        Mmsc mmsc = Mmsc.start();
        // One provider for all its authorities, registered under each.
        TelephonyProvider telephony = Robolectric.setupContentProvider(TelephonyProvider.class,
                TextUtils.join(";", TelephonyProvider.AUTHORITIES));
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        // and the media store, where attachments are saved
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        smsService();
        return new Device(telephony, contacts, mmsc);
    }

    /** The phone's SMS service, which SmsManager asks for the subscription before dividing a text. */
    @SuppressWarnings("unchecked")
    private static void smsService() {
        // ISms is a hidden platform interface, so it is loaded by name rather than referenced.
        Class<? extends IInterface> sms = (Class<? extends IInterface>) ReflectionHelpers.loadClass(
                Device.class.getClassLoader(), "com.android.internal.telephony.ISms");
        // The proxy routes each ISms call to the SmsService method with the same name and
        // parameters.
        ShadowServiceManager.addBinderService("isms", sms, ReflectionHelpers.createDelegatingProxy(sms, new SmsService()));
    }

    /**
     * Answers its binder (TelephonyManager links to it) and an empty carrier configuration, as a
     * phone's does; other calls answer their type's default.
     */
    public static final class SmsService {
        public IBinder asBinder() {
            return new Binder();
        }

        public Bundle getCarrierConfigValuesForSubscriber(int subId) {
            return new Bundle();
        }
    }

    public void stop() {
        mmsc.stop();
        telephony.shutdown();
        contacts.shutdown();
    }

    /** SMS-DELIVER from +31641600986, 7-bit text "How are you?". */
    public static final String DELIVER_PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    public static byte[] hex(String s) {
        // Two hex digits make one byte, and an odd last digit is dropped. Example: "F0" gives
        // (byte) 240, which is -16. A non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Hands DELIVER_PDU to the app's SMS_DELIVER receiver as the phone does, then runs the main looper. */
    public static void deliverSms(Context context) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // "pdus" and "format" are the extras getMessagesFromIntent reads. "3gpp" selects GSM PDU
        // decoding.
        intent.putExtra("pdus", new Object[]{hex(DELIVER_PDU)});
        intent.putExtra("format", "3gpp");
        // Called directly rather than broadcast, so it runs synchronously on the test thread.
        new SmsReceiver().onReceive(context, intent);
        // Runs the work posted to the main looper during delivery before the test goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a contact with one mobile number; returns its contact id. */
    public static long addContact(String name, String number, boolean starred) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("starred", starred ? 1 : 0);
        // The contact row comes first because the phone data row is linked to its id.
        long id = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.contacts/contacts"), contact));
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("mimetype", ContactsProvider.PHONE);
        phone.put("data1", number);
        // data2 is the phone type, and 2 is TYPE_MOBILE in ContactsContract.
        phone.put("data2", 2);
        resolver.insert(Uri.parse("content://com.android.contacts/data"), phone);
        return id;
    }
}
