/*
 * Calls each broadcast receiver's onReceive directly with an intent shaped like the platform's and
 * checks the result through the content resolver. The mark-as-read test swaps ExecutorManager's
 * static executor for a direct one, and tearDown restores the executor saved in setUp so the swap
 * does not reach other tests. The MMS download test polls with sleeps, first for the carrier
 * config and then for the inbox row, instead of expecting onReceive to finish the work. Its PDUs
 * are built with a pdu helper like the one in PduCodecTest.
 */
package com.project.materialmessaging.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Telephony;

import com.google.common.io.ByteStreams;
import com.project.materialmessaging.Device;
import com.project.materialmessaging.classes.BlacklistThread;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.TempFileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Each receiver gets what its sender sends, on the app as it starts (MaterialMessagingApp) with the
 * stand-in telephony provider and MMSC.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** SMS-STATUS-REPORT for +15551234567, the status octet to be added. */
    private static final String STATUS_REPORT_PDU = "0006010B915155214365F7" + "21301171244000" + "21301171245000";

    private Device mDevice;
    private Application mApp;
    private ContentResolver mResolver;
    /**
     * Taken in setUp from ExecutorManager.mExecutor so tearDown can put it back after a test
     * replaces it.
     */
    private Executor mExecutor;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mExecutor = ExecutorManager.mExecutor;
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }


    /**
     * Counts rows of uri that match selection; a null selection counts them all.
     */
    private int count(Uri uri, String selection) {
        Cursor cursor = mResolver.query(uri, new String[]{"_id"}, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void smsDeliverStoresTheMessageInTheInboxUnlessTheSenderIsBlacklisted() {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{Device.hex(Device.DELIVER_PDU)});
        intent.putExtra("format", "3gpp");

        new SmsReceiver().onReceive(mApp, intent);

        Cursor inbox = mResolver.query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"address", "body", "read", "thread_id"}, null, null, null);
        assertEquals(1, inbox.getCount());
        inbox.moveToFirst();
        assertEquals("+31641600986", inbox.getString(0));
        assertEquals("How are you?", inbox.getString(1));
        // read is 0, so a delivered message is stored unread.
        assertEquals(0, inbox.getInt(2));
        assertEquals(Telephony.Threads.getOrCreateThreadId(mApp, "+31641600986"), inbox.getLong(3));
        inbox.close();

        // After the sender is blacklisted the same intent is delivered again, and the inbox still
        // holds 1 row, so the second copy is not stored.
        new BlacklistThread("Spam", "+31641600986").save();
        new SmsReceiver().onReceive(mApp, intent);
        assertEquals(1, count(Telephony.Sms.Inbox.CONTENT_URI, null));
    }

    @Test
    public void markAsReadReadsTheNotifiedThreadAndTheWidgetReadsThemAll() {
        // Runnable::run as the Executor runs each task on the calling thread at once, so whatever
        // the receiver hands to ExecutorManager.mExecutor is done before the count below.
        ExecutorManager.mExecutor = Runnable::run;
        for (String address : new String[]{"5550001", "5550002"}) {
            ContentValues sms = new ContentValues();
            sms.put("address", address);
            sms.put("body", "Hi");
            sms.put("read", 0);
            mResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        }

        Intent intent = new Intent(MarkAsReadReceiver.INTENT_FILTER);
        // Only the thread for 5550001 is marked read, which leaves the one unread message from
        // 5550002.
        intent.putExtra(MarkAsReadReceiver.THREAD_ID, Telephony.Threads.getOrCreateThreadId(mApp, "5550001"));
        new MarkAsReadReceiver().onReceive(mApp, intent);
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "read=0"));

        // A THREAD_ID of -1000 makes the receiver mark every thread read, which the test name ties
        // to the widget; afterwards no unread SMS remains.
        intent.putExtra(MarkAsReadReceiver.THREAD_ID, -1000L);
        new MarkAsReadReceiver().onReceive(mApp, intent);
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "read=0"));
    }

    @Test
    public void deliveryReportStoresTheMessagesStatus() {
        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, "+15551234567");
        // One success and one failure: the assert expects STATUS_COMPLETE only for status 0x00,
        // and 0x40 falls in the 3GPP TP-Status permanent-error range, so it must give
        // STATUS_FAILED.
        for (int status : new int[]{0x00, 0x40}) {
            Uri message = com.project.materialmessaging.mms.statics.Telephony.Sms.addMessageToUri(mResolver,
                    Telephony.Sms.Sent.CONTENT_URI, "+15551234567", "Hi", null, 1L, true, true, threadId);
            Intent intent = new Intent(DeliveredSmsReceiver.INTENT_FILTER);
            intent.putExtra("MESSAGE_URI", message.toString());
            intent.putExtra("THREAD_ID", threadId);
            intent.putExtra("RECIPIENT_NAME", "Ann");
            // The status octet is appended as two upper-case hex digits, so 0x40 adds "40" and
            // 0x00 adds "00" to the report before Device.hex is applied.
            intent.putExtra("pdu", Device.hex(STATUS_REPORT_PDU + String.format("%02X", status)));
            intent.putExtra("format", "3gpp");

            new DeliveredSmsReceiver().onReceive(mApp, intent);

            Cursor row = mResolver.query(message, new String[]{"status"}, null, null, null);
            row.moveToFirst();
            assertEquals(status == 0 ? Telephony.Sms.STATUS_COMPLETE : Telephony.Sms.STATUS_FAILED, row.getInt(0));
            row.close();
        }
    }

    /** Octets from ints, byte arrays and Strings (text with its NUL). */
    private static byte[] pdu(Object... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : items) {
            if (item instanceof Integer) {
                out.write((Integer) item);
            } else {
                // Any item that is neither an Integer nor a byte[] goes out as its toString text
                // in UTF-8, followed by a NUL.
                byte[] bytes = item instanceof byte[] ? (byte[]) item : (item + "\0").getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void wapPushedMmsIsDownloadedFromTheMmscAndStoredInTheInbox() throws Exception {
        byte[] text = "Hi".getBytes(StandardCharsets.UTF_8);
        // pdu ends the address with a NUL, giving 22 characters plus NUL = 23 octets. The From
        // value-length written after 0x89 is from.length + 1 = 24, so that it also counts the
        // address-present token 0x80 in front of the address.
        byte[] from = pdu("+15550001111/TYPE=PLMN");
        // M-Retrieve.conf: one text/plain (utf-8) part
        byte[] retrieveConf = pdu(0x8C, 0x84, 0x98, "T1", 0x8D, 0x92, 0x85, 0x04, 0x5F, 0, 0, 0,
                0x89, from.length + 1, 0x80, from, 0x84, 0xA3, 0x01, 0x04, text.length, 0x03, 0x83, 0x81, 0xEA, text);
        // The body is multipart/mixed (0xA3) with one part: headers length 4, data length 2, then
        // the headers 0x03 0x83 0x81 0xEA (value-length 3, text/plain, charset UTF-8), then the
        // text. put stores the PDU under m1 and returns the location that the notification then
        // points at.
        String location = mDevice.mmsc.put("m1", retrieveConf);
        // M-Notification.ind pointing at it, as the carrier pushes it
        byte[] notification = pdu(0x8C, 0x82, 0x98, "T2", 0x8D, 0x92, 0x8A, 0x80, 0x8E, 0x02, 0x01, 0x00,
                0x88, 0x03, 0x81, 0x01, 0x3C, 0x83, location);
        Intent intent = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        intent.setType("application/vnd.wap.mms-message");
        intent.putExtra("data", notification);

        new MmsReceiver().onReceive(mApp, intent);
        // Waits up to 50 × 100 ms = 5 s for the carrier config to gain a userAgent entry before
        // the network callbacks are fired. The loop gives up without failing and leaves the final
        // assert to catch a problem.
        for (int i = 0; i < 50 && !ConfigValuesManager.sInstance.getCarrierConfigValues().containsKey("userAgent"); i++) {
            Thread.sleep(100);
        }
        // the MMS network comes up
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Iterates over a copy so a callback that unregisters itself during onAvailable does not
        // change the list being walked. Every registered callback is told that network 1 is up.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        // Waits up to 100 × 100 ms = 10 s for the downloaded message to reach the MMS inbox; the
        // assert then requires exactly one row.
        for (int i = 0; i < 100 && count(Telephony.Mms.Inbox.CONTENT_URI, null) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, count(Telephony.Mms.Inbox.CONTENT_URI, null));
    }

    @Test
    public void tempFileProviderServesTheCachedPduToTheMmsService() throws Exception {
        // Registers TempFileProvider under this authority so that the content resolver can open
        // the content Uri below.
        Robolectric.setupContentProvider(TempFileProvider.class, "com.project.materialmessaging.utils.TempFileProvider");
        byte[] pdu = {1, 2, 3};
        FileOutputStream out = new FileOutputStream(new File(mApp.getCacheDir(), "send.1.dat"));
        out.write(pdu);
        out.close();

        // The path segment send.1.dat is the name of the file written into the cache directory,
        // and reading the Uri must return its three octets.
        Uri uri = Uri.parse("content://com.project.materialmessaging.utils.TempFileProvider/send.1.dat");
        assertArrayEquals(pdu, ByteStreams.toByteArray(mResolver.openInputStream(uri)));
    }
}
