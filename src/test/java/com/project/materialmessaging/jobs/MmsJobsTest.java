/*
 * Runs the app's MMS paths end to end under Robolectric: attaching a picture, a camera shot or a
 * contact card and sending it through MmsSenderService or the platform SmsManager; receiving a
 * pushed notification and downloading the message from the MMSC stub held by Device; the
 * long-press menus on SMS and MMS bubbles; and tapping attachments. The PDUs for the MMSC and for
 * the push are built from raw octets by pdu, uintvar, part and retrieveConf. Asynchronous results
 * are waited for with waitFor, which turns the main looper and sleeps in turns. setUp makes the
 * app the default SMS package and resets the static caches and MessageManager.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;

import com.google.common.io.ByteStreams;
import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.MmsSenderService;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.classes.BlacklistThread;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.ImageGallery;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapter;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.holders.MmsHolder;
import com.project.materialmessaging.fragments.holders.SmsHolder;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.mms.pdu.PduBody;
import com.project.materialmessaging.mms.pdu.PduParser;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.SendReq;
import com.project.materialmessaging.receivers.MmsReceiver;
import com.project.materialmessaging.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Attaching and sending MMS (job 4), receiving them (job 6), per-message actions (job 17) and the
 * gallery with attachment viewing (job 18), each started as its user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsJobsTest {

    /**
     * Its mmsc field is the MMSC stub these tests program with put, setResponseStatus and stop,
     * and read back with getReceived.
     */
    private Device mDevice;
    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // Makes the shadow telephony report this app as the default SMS package for the whole
        // test.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mApp.getPackageName());
        // the caches live as long as the process; each test's provider starts its ids anew
        ThreadCache.sInstance = new ThreadCache();
        ConversationsCache.sInstance = new ConversationsCache();
        // MessageManager.sInstance is shared across tests, and its attachment fields (mBytes,
        // mMimeType, rawUri, mIsAttaching) are what the tests wait on, so they are cleared first.
        MessageManager.sInstance.clear();
    }

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /** Runs the main looper until the condition holds, as the app's threads post their results. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 100 ms of looper time plus 50 ms of real sleep, about 15 s of wall
        // clock. The sleep lets the app's threads run, and the idle runs what they post to the
        // main thread.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private int count(Uri uri, String selection) {
        // Only _id is asked for because just the row count is used; a null selection counts every
        // row of the URI.
        Cursor cursor = mResolver.query(uri, new String[]{"_id"}, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Every test that uses this gets one extra SMS row, "Send me the picture", in the thread.
     * Later item counts depend on it: 2 rows with one MMS, 4 with three, 5 with four.
     */
    private Messager openThread(String address) throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", "Send me the picture");
        sms.put("read", 1);
        mResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        // The extra and ThreadFragment.mThread.id are both ints, so the thread id is cast once and
        // used for both.
        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, address);
        Intent intent = new Intent(mApp, Messager.class);
        intent.putExtra("com.project.materialmessaging.THREAD_TO_OPEN", threadId);
        Messager messager = Robolectric.buildActivity(Messager.class, intent).setup().get();
        // Waits until the ThreadFragment holds this thread and the pager has moved to page 1,
        // where the thread is shown.
        waitFor(() -> fragment(messager, ThreadFragment.class).mThread.id == threadId && messager.mMainViewPager.getCurrentItem() == 1);
        return messager;
    }

    private static <T extends Fragment> T fragment(Messager messager, Class<T> type) {
        // Returns the first attached fragment of the type and throws AssertionError when there is
        // none, so callers never get null.
        for (Fragment fragment : messager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void pictureFromTheGalleryIsSentToTheMmscAndEndsInTheSentBox() throws Exception {
        Messager messager = openThread("+15550001111");
        ThreadFragment thread = fragment(messager, ThreadFragment.class);

        // the gallery hands back a picture
        File picture = new File(mApp.getCacheDir(), "picture.jpg");
        // A 40 by 30 picture; its landscape shape is what makes the rotation visible in the check
        // below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // taken with the phone turned: the picture is to be turned by 270 degrees to stand upright
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        // Picks the gallery entry of the attach menu and returns the intent the app started for a
        // result.
        Intent gallery = attach(messager, ThreadFragment.IMAGE);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Hands the result back to the activity the way the gallery would, with the file's URI as
        // data.
        shadowOf(messager).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // mBytes is filled and mIsAttaching is cleared when the attachment is ready; both are
        // needed before the bytes are read.
        waitFor(() -> MessageManager.sInstance.mBytes.length > 0 && !MessageManager.sInstance.mIsAttaching);

        byte[] attachment = MessageManager.sInstance.mBytes;
        Bitmap upright = BitmapFactory.decodeByteArray(attachment, 0, attachment.length);
        // Turning by 270 degrees swaps the sides, so the 40 by 30 picture comes back 30 wide and
        // 40 tall.
        assertEquals(List.of(30, 40), List.of(upright.getWidth(), upright.getHeight()));
        thread.mEditor.setText("Here");
        messager.findViewById(R.id.thread_fragment_send).performClick();

        // Android starts the sender service, which asks for the MMS network; the phone grants it
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        // Robolectric records started services without running them, so the test takes the
        // recorded intent and starts the service itself.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(MmsSenderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MmsSenderService.class, started).create().startCommand(0, 1);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // The callbacks are iterated over a copy because a callback can unregister itself while it
        // runs, and that would change the shadow's list mid-loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        waitFor(() -> count(Telephony.Mms.Sent.CONTENT_URI, null) == 1);
        // The message must have left every other box, not just been copied into Sent.
        assertEquals(0, count(Telephony.Mms.CONTENT_URI, "msg_box<>" + Telephony.Mms.MESSAGE_BOX_SENT));
        assertEquals(1, mDevice.mmsc.getReceived().size());
        // The MMSC stub keeps the raw PDUs it was sent; parsing the first one gives the SendReq
        // the app built.
        SendReq sent = (SendReq) new PduParser(mDevice.mmsc.getReceived().get(0)).parse();
        assertEquals("+15550001111", sent.getTo()[0].getString());
        PduBody body = sent.getBody();
        // Two parts in this order: the picture first, then the typed text.
        assertEquals(2, body.getPartsNum());
        assertEquals("image/jpeg", new String(body.getPart(0).getContentType()));
        // The picture part must hold exactly the rotated bytes that MessageManager held before
        // sending.
        assertArrayEquals(attachment, body.getPart(0).getData());
        assertEquals("Here", new String(body.getPart(1).getData(), StandardCharsets.UTF_8));
    }

    /** What the platform's MMS service does with the PDU: POSTs it to the MMSC and returns the answer. */
    private byte[] postToMmsc(byte[] pdu) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mDevice.mmsc.getUrl()).openConnection();
        // setDoOutput makes the request carry a body, which HttpURLConnection then sends as a
        // POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
        connection.getOutputStream().write(pdu);
        return ByteStreams.toByteArray(connection.getInputStream());
    }

    @Test
    public void largeMmsGoesThroughThePlatformSenderAndItsResultSetsTheBox() throws Exception {
        // onResume starts loading the config values; the PDU is built only once
        // systemValuesAvailable is set.
        ConfigValuesManager.sInstance.onResume();
        waitFor(() -> ConfigValuesManager.sInstance.systemValuesAvailable);
        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, "+15550002222");
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(new Contact("+15550002222"));
        SmsManager smsManager = SmsManager.getDefault();

        // Two rounds with the same request, one that succeeds and one that fails. Each round waits
        // until a message sits in the box that matches its result: Sent for RESULT_OK, Failed for
        // the error.
        for (int result : new int[]{Activity.RESULT_OK, SmsManager.MMS_ERROR_UNSPECIFIED}) {
            // Cleared so that the parameters read below belong to this round's send and not to the
            // previous one.
            shadowOf(smsManager).clearLastSentMultimediaMessageParams();
            // A 250 KiB video body; the test reads the SmsManager send parameters right after
            // sendMms, so it expects this size to go through the platform sender.
            SendReq request = MessageManager.sInstance.getMmsPdu(contacts, "", new byte[250 * 1024], "video/mp4");
            MessageManager.sendMms(mApp, request, threadId, null);

            ShadowSmsManager.SendMultimediaMessageParams params = shadowOf(smsManager).getLastSentMultimediaMessageParams();
            // Reads the PDU the app wrote behind the content URI it handed to SmsManager and posts
            // it to the MMSC stub.
            byte[] answer = postToMmsc(ByteStreams.toByteArray(mResolver.openInputStream(params.getContentUri())));
            // Fires the app's sent PendingIntent with this round's result code and the MMSC's
            // answer, as the platform would.
            params.getSentIntent().send(mApp, result, new Intent().putExtra(SmsManager.EXTRA_MMS_DATA, answer));
            int box = result == Activity.RESULT_OK ? Telephony.Mms.MESSAGE_BOX_SENT : Telephony.Mms.MESSAGE_BOX_FAILED;
            waitFor(() -> count(Telephony.Mms.CONTENT_URI, "msg_box=" + box) == 1);
        }
        // Both rounds reached the MMSC, including the one then reported as failed.
        assertEquals(2, mDevice.mmsc.getReceived().size());
        // The app's temporary files starting with "send." are expected to be gone once both sends
        // are done.
        waitFor(() -> mApp.getCacheDir().list((dir, name) -> name.startsWith("send.")).length == 0);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // After one success and one failure, exactly one notification is expected.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** Octets from ints, byte arrays and Strings (text with its NUL). */
    private static byte[] pdu(Object... items) {
        // Integers go through ByteArrayOutputStream.write(int), which keeps only the low 8 bits.
        // Any other item is written as-is when it is a byte array; otherwise its string form is
        // written in UTF-8 followed by a NUL. For example pdu(0x8C, "ab") gives 8C 61 62 00.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : items) {
            if (item instanceof Integer) {
                out.write((Integer) item);
            } else {
                byte[] bytes = item instanceof byte[] ? (byte[]) item : (item + "\0").getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    /** An unsigned variable-length integer (7 bits an octet, high bit set on all but the last). */
    private static byte[] uintvar(int value) {
        // Produces one to three octets, and three octets hold 21 bits. Traced for 200: two octets;
        // i=1 with shift 0 gives 200 & 0x7F = 0x48 with no high bit, and i=0 with shift 7 gives 1
        // | 0x80 = 0x81, so the result is 81 48.
        byte[] bytes = new byte[value < 0x80 ? 1 : value < 0x4000 ? 2 : 3];
        for (int i = bytes.length - 1, shift = 0; i >= 0; i--, shift += 7) {
            bytes[i] = (byte) ((value >> shift) & 0x7F | (i < bytes.length - 1 ? 0x80 : 0));
        }
        return bytes;
    }

    private static final byte[] JPEG_TYPE = {(byte) 0x9E};
    /**
     * Header octets of every text part; part() puts their length, 4 (one octet 0x04), in front of
     * them.
     */
    private static final byte[] UTF8_TEXT_TYPE = {0x03, (byte) 0x83, (byte) 0x81, (byte) 0xEA};

    /** One part of a multipart body: its headers (here its content type) and its data. */
    private static byte[] part(byte[] contentType, byte[] data) {
        // Both lengths come first, each as a uintvar, then the headers and then the data. For
        // example text("Hi") gives 04 02, then the four type octets, then 'H' 'i'.
        return pdu(uintvar(contentType.length), uintvar(data.length), contentType, data);
    }

    /** An M-Retrieve.conf from the sender with the given parts, as the MMSC serves it. */
    private static byte[] retrieveConf(String name, String sender, byte[]... parts) {
        // The sender with its suffix and a trailing NUL; for "+15550003333" that is 22 characters
        // plus the NUL, 23 octets.
        byte[] from = pdu(sender + "/TYPE=PLMN");
        // The header octets are used as they stand. The length octet from.length + 1 covers the
        // one octet written before the address and then the address itself (24 for the sender
        // above). The part count is a single octet, followed by the parts joined together.
        return pdu(0x8C, 0x84, 0x98, name, 0x8D, 0x92, 0x85, 0x04, 0x5F, 0, 0, 0,
                0x89, from.length + 1, 0x80, from, 0x84, 0xA3, parts.length, pdu((Object[]) parts));
    }

    private static byte[] text(String text) {
        return part(UTF8_TEXT_TYPE, text.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] jpeg() throws Exception {
        // Encodes a fresh 40 by 30 JPEG on each call. Tests that compare bytes keep one result in
        // a variable instead of calling this twice.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * The carrier pushes an M-Notification.ind for an MMS from the sender, with a JPEG and a text
     * part, that the MMSC holds; the MMS network comes up and the app downloads it.
     */
    private void pushMms(String name, String sender, byte[] jpeg, String text) throws Exception {
        // The stub stores the M-Retrieve.conf under the name and returns the location that goes
        // into the notification.
        pushMms(name, mDevice.mmsc.put(name, retrieveConf(name, sender, part(JPEG_TYPE, jpeg), text(text))));
    }

    /** The carrier pushes an M-Notification.ind for what the MMSC holds at the location. */
    private void pushMms(String name, String location) throws Exception {
        Intent intent = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        intent.setType("application/vnd.wap.mms-message");
        // The notification octets are used as they stand; the location at the end gets its NUL
        // from pdu().
        intent.putExtra("data", pdu(0x8C, 0x82, 0x98, name + "n", 0x8D, 0x92, 0x8A, 0x80, 0x8E, 0x02, 0x01, 0x00,
                0x88, 0x03, 0x81, 0x01, 0x3C, 0x83, location));
        // The receiver is called directly instead of through a broadcast, so it runs at once on
        // this thread.
        new MmsReceiver().onReceive(mApp, intent);

        // The network is granted only after the carrier config holds a userAgent entry.
        waitFor(() -> ConfigValuesManager.sInstance.getCarrierConfigValues().containsKey("userAgent"));
        grantMmsNetwork();
    }

    /** The MMS network comes up for the app's request; the download ends by letting go of it. */
    private void grantMmsNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Waits until the app has registered a network request before reporting the network as
        // available.
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // An empty callback list after the grant means the app has released its request, which
        // marks the end of the download.
        waitFor(() -> shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void mmsWhoseFirstDownloadDoesNotParseIsDownloadedOnTheRetry() throws Exception {
        // The MMSC serves bytes that are not an MMS for the first download, so nothing may be
        // stored.
        pushMms("m2", mDevice.mmsc.put("m2", "not an MMS".getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, count(Telephony.Mms.CONTENT_URI, null));

        // The second download of the same location gets a valid M-Retrieve.conf.
        mDevice.mmsc.put("m2", retrieveConf("m2", "+15550003333", text("Second try")));
        // A minute of looper time lets the app's scheduled retry come due; the test relies on the
        // retry falling within that minute.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        grantMmsNetwork();
        waitFor(() -> count(Telephony.Mms.Inbox.CONTENT_URI, null) == 1);
    }

    @Test
    public void pushedMmsLandsInTheInboxWithItsPartsNotifiesAndShowsInTheListUnlessBlacklisted() throws Exception {
        Device.addContact("Ann", "+15550003333", false);
        // Saved before the push, so the spam sender is already on the list when its message is
        // downloaded.
        new BlacklistThread("Spam", "+15550009999").save();
        byte[] jpeg = jpeg();

        pushMms("spam", "+15550009999", jpeg, "Buy now");
        // downloaded (deferred and retrieved answered to the MMSC), yet not stored
        assertEquals(2, mDevice.mmsc.getReceived().size());
        assertEquals(0, count(Telephony.Mms.CONTENT_URI, null));

        pushMms("m1", "+15550003333", jpeg, "Look at this");
        waitFor(() -> count(Telephony.Mms.Inbox.CONTENT_URI, null) == 1);
        // Column 1 is the thread id and column 2 the read flag; an unread download is expected to
        // have read = 0.
        Cursor message = mResolver.query(Telephony.Mms.Inbox.CONTENT_URI, new String[]{"_id", "thread_id", "read"}, null, null, null);
        message.moveToFirst();
        long threadId = message.getLong(1);
        assertEquals(Telephony.Threads.getOrCreateThreadId(mApp, "+15550003333"), threadId);
        assertEquals(0, message.getInt(2));
        // Ordered by _id, the parts come back in the order they were stored: the picture, then the
        // text.
        Cursor parts = mResolver.query(Uri.parse("content://mms/" + message.getLong(0) + "/part"), new String[]{"ct", "text", "_data"}, null, null, "_id");
        message.close();
        parts.moveToFirst();
        assertEquals("image/jpeg", parts.getString(0));
        parts.moveToNext();
        assertEquals("text/plain", parts.getString(0));
        assertEquals("Look at this", parts.getString(1));
        parts.close();

        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the thread id, which the wait and the lookups below depend on.
        waitFor(() -> shadowOf(notifications).getNotification((int) threadId) != null);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getNotification((int) threadId);
        // The title is Ann's contact name, not the number, so the sender was matched to the
        // contact.
        assertEquals("Ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Look at this", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // A fresh activity with no extras opens on the conversations list.
        Messager messager = Robolectric.buildActivity(Messager.class).setup().get();
        RecyclerView list = fragment(messager, ConversationsFragment.class).mList;
        // The child count is checked as well as the item count so that a laid-out row exists to be
        // read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        ConversationsAdapter.ConversationHolder row = (ConversationsAdapter.ConversationHolder) list.getChildViewHolder(list.getChildAt(0));
        // The name is waited for separately, because the contact lookup can finish after the row
        // is bound.
        waitFor(() -> row.name.getText().toString().equals("Ann"));
        assertEquals("Look at this", row.snippet.getText().toString());
    }

    /** An MMS already in the inbox, as a download leaves it. */
    private long storeMms(String sender, byte[]... parts) throws Exception {
        // Parses a built M-Retrieve.conf and persists it straight into the inbox, skipping the
        // push and download; the name "s" is the same for every stored message. Returns the new
        // message's id.
        Uri uri = PduPersister.getPduPersister(mApp).persist(new PduParser(retrieveConf("s", sender, parts)).parse(),
                Telephony.Mms.Inbox.CONTENT_URI, true, true, null);
        return ContentUris.parseId(uri);
    }

    /** The bubble of an MMS, scrolled into view. */
    private static View mmsRow(RecyclerView list, long messageId) {
        // Each position is scrolled to and the looper is idled so its holder is bound before it is
        // checked. Only an MmsHolder whose message id matches is returned; otherwise
        // AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof MmsHolder && ((MmsHolder) holder).mMessage.id == messageId) return holder.itemView;
        }
        throw new AssertionError("no MMS " + messageId);
    }

    private Uri partUri(long messageId, String contentType) {
        Cursor part = mResolver.query(Uri.parse("content://mms/" + messageId + "/part"), new String[]{"_id"}, "ct=?", new String[]{contentType}, "_id");
        part.moveToFirst();
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms/part/"), part.getLong(0));
        part.close();
        return uri;
    }

    private static View row(RecyclerView list, Class<? extends RecyclerView.ViewHolder> type) {
        // Only children that are currently laid out are searched; the first one whose holder has
        // the type is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildViewHolder(list.getChildAt(i)))) return list.getChildAt(i);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Long-presses a bubble and picks an entry of the menu that pops up. */
    private static void choose(Messager messager, View bubble, int entry) throws Exception {
        // Cleared so that the wait below sees the menu opened by this long press and not one left
        // from an earlier step.
        messager.messageContextPopup = null;
        bubble.performLongClick();
        waitFor(() -> messager.messageContextPopup != null && messager.messageContextPopup.isShowing());
        messager.messageContextPopup.performItemClick(entry);
        // 300 ms of looper time let the picked entry's work post and run before the caller checks
        // it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private String clip() {
        return ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void messageMenusCopyLockSaveShareAndForward() throws Exception {
        byte[] jpeg = jpeg();
        // Stored before the thread is opened so that the first load already includes it.
        long mmsId = storeMms("+15550001111", part(JPEG_TYPE, jpeg), text("Look"));
        Messager messager = openThread("+15550001111");
        RecyclerView list = fragment(messager, ThreadFragment.class).mList;
        // Two rows: the SMS from openThread and this MMS.
        waitFor(() -> list.getChildCount() == 2);
        View sms = row(list, SmsHolder.class);
        View mms = row(list, MmsHolder.class);

        // SMS: Resend, Copy, Forward, Lock, Delete
        choose(messager, sms, 1);
        assertEquals("Send me the picture", clip());
        choose(messager, sms, 3);
        waitFor(() -> count(Telephony.Sms.CONTENT_URI, "locked=1") == 1);

        // MMS with one picture: View, Copy text, Forward, Save, Share, Lock, Delete
        Uri picture = partUri(mmsId, "image/jpeg");
        choose(messager, mms, 1);
        assertEquals("Look", clip());
        choose(messager, mms, 3);
        // Saving inserts one image row into MediaStore.
        waitFor(() -> count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null) == 1);
        Cursor saved = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "mime_type"}, null, null, null);
        saved.moveToFirst();
        assertEquals("image/jpeg", saved.getString(1));
        Uri savedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(0));
        saved.close();
        // The saved file may be written after its row appears, so the bytes are waited for until
        // they equal the stored picture.
        waitFor(() -> Arrays.equals(jpeg, ByteStreams.toByteArray(mResolver.openInputStream(savedUri))));
        choose(messager, mms, 4);
        Intent chooser = shadowOf(messager).getNextStartedActivity();
        // Sharing opens a chooser; the ACTION_SEND intent it wraps carries the part's URI as its
        // stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
        choose(messager, mms, 5);
        waitFor(() -> count(Telephony.Mms.CONTENT_URI, "locked=1") == 1);

        // forwarding starts a new message with the picture attached and the text in the editor
        choose(messager, mms, 2);
        ThreadFragment thread = fragment(messager, ThreadFragment.class);
        // The thread turns into SEND_TO_WITH_URI, and the attachment is loaded from the forwarded
        // part's URI.
        waitFor(() -> thread.mThread.type == MessageThread.Type.SEND_TO_WITH_URI && MessageManager.sInstance.mBytes.length > 0);
        assertEquals(picture, MessageManager.sInstance.rawUri);
        assertEquals("Look", thread.mEditor.getText().toString());
    }

    @Test
    public void tappedAttachmentsOpenInTheGalleryTheViewerOrTheContactImport() throws Exception {
        byte[] first = jpeg();
        // An album of two pictures and a text. The first picture's bytes are kept to compare with
        // what the gallery saves.
        long album = storeMms("+15550001111", part(JPEG_TYPE, first), part(JPEG_TYPE, jpeg()), text("Trip"));
        long single = storeMms("+15550001111", part(JPEG_TYPE, first));
        byte[] card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bo Baker\r\nTEL:+15550004444\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8);
        // partUri below finds this part under the type text/x-vCard.
        long contact = storeMms("+15550001111", part(new byte[]{(byte) 0x87}, card));
        Messager messager = openThread("+15550001111");
        RecyclerView list = fragment(messager, ThreadFragment.class).mList;
        // Four rows: three stored MMS plus the SMS from openThread.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // several pictures open the gallery, which saves and shares the one shown
        mmsRow(list, album).performClick();
        waitFor(() -> messager.getSupportFragmentManager().findFragmentByTag("ImageGallery") != null);
        ImageGallery gallery = (ImageGallery) messager.getSupportFragmentManager().findFragmentByTag("ImageGallery");
        ShadowLooper.idleMainLooper();
        ViewPager pages = (ViewPager) gallery.getDialog().findViewById(R.id.pagerView);
        // Two pages, one for each picture; the text part does not get a page.
        assertEquals(2, pages.getAdapter().getCount());
        gallery.getDialog().findViewById(R.id.save).performClick();
        waitFor(() -> count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null) == 1);
        // Id 1 is the first image row in this test's fresh provider, the one the save just
        // inserted.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        waitFor(() -> {
            // the row is inserted before its file is written
            try (InputStream in = mResolver.openInputStream(saved)) {
                return Arrays.equals(first, ByteStreams.toByteArray(in));
            } catch (FileNotFoundException e) {
                return false;
            }
        });
        gallery.getDialog().findViewById(R.id.share).performClick();
        Intent share = shadowOf(messager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share carries the album's first picture part, the lowest _id, which is the page
        // shown first.
        assertEquals(partUri(album, "image/jpeg"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // one picture opens in the viewer
        mmsRow(list, single).performClick();
        waitFor(() -> shadowOf(messager).peekNextStartedActivity() != null);
        Intent view = shadowOf(messager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(partUri(single, "image/jpeg"), view.getData());
        // The viewer gets the part's URI together with its MIME type, so it can pick an app for
        // the type.
        assertEquals("image/jpeg", view.getType());

        // a contact card asks to be imported, then opens in the contacts app
        mmsRow(list, contact).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog importDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The question uses the card's FN name.
        assertEquals("Import Bo Baker into your contacts?", shadowOf(importDialog).getMessage().toString());
        importDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent vCard = shadowOf(messager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vCard.getAction());
        assertEquals(partUri(contact, "text/x-vCard"), vCard.getData());
        // The contacts app is opened with the type text/vcard, while the stored part was looked up
        // under text/x-vCard.
        assertEquals("text/vcard", vCard.getType());
    }

    @Test
    public void aRecycledBubbleShowsOnlyItsNewMessage() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", gif);
        // A GIF part, so its bubble starts playing.
        long animated = storeMms("+15550001111", part(new byte[]{(byte) 0x9D}, gif.toByteArray()));
        long album = storeMms("+15550001111", part(JPEG_TYPE, jpeg()), part(JPEG_TYPE, jpeg()), text("Trip"));
        byte[] card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bo Baker\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8);
        long contact = storeMms("+15550001111", part(new byte[]{(byte) 0x87}, card));
        long text = storeMms("+15550001111", text("See you"));
        Messager messager = openThread("+15550001111");
        RecyclerView list = fragment(messager, ThreadFragment.class).mList;
        // Five rows: four stored MMS plus the SMS from openThread.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        RecyclerView.Adapter adapter = list.getAdapter();

        // the row playing the gif comes back for the album
        int albumAt = list.getChildAdapterPosition(mmsRow(list, album));
        MmsHolder gifRow = (MmsHolder) list.getChildViewHolder(mmsRow(list, animated));
        // The flag is private, so it is read by reflection; the gif must be playing before the
        // rebind.
        waitFor(() -> ReflectionHelpers.getField(gifRow.mmsOne, "playing"));
        // Binding the gif's holder to the album's position is expected to stop the gif.
        adapter.onBindViewHolder(gifRow, albumAt);
        ShadowLooper.idleMainLooper();
        assertFalse(ReflectionHelpers.<Boolean>getField(gifRow.mmsOne, "playing"));

        // the contact card's row comes back for a text while the card is still being read
        int textAt = list.getChildAdapterPosition(mmsRow(list, text));
        MmsHolder cardRow = (MmsHolder) list.getChildViewHolder(mmsRow(list, contact));
        List<Runnable> held = new ArrayList<>();
        // With tasks queued in a list instead of run, reading the card stays pending while the
        // holder is rebound.
        Executor executor = ExecutorManager.mExecutor;
        ExecutorManager.mExecutor = held::add;
        // Binding the holder to its own card position queues the card read.
        adapter.onBindViewHolder(cardRow, list.getChildAdapterPosition(cardRow.itemView));
        ShadowLooper.idleMainLooper();
        // The same holder is rebound to the text message before the queued card read has run.
        adapter.onBindViewHolder(cardRow, textAt);
        ShadowLooper.idleMainLooper();
        ExecutorManager.mExecutor = executor;
        // The executor is restored before the held tasks run, so the card read finishes late,
        // after the rebind.
        held.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // The text bound last must still be shown; the late card result must not overwrite it.
        assertTrue(cardRow.mImageText.getText().toString().startsWith("See you\n"));
    }

    /** Opens the attach menu and picks an entry; returns what the app started for it. */
    private static Intent attach(Messager messager, int entry) throws Exception {
        // Cleared so that the wait below sees the attach menu opened by this click.
        messager.messageContextPopup = null;
        messager.findViewById(R.id.thread_fragment_attach_mms).performClick();
        waitFor(() -> messager.messageContextPopup != null && messager.messageContextPopup.isShowing());
        messager.messageContextPopup.performItemClick(entry);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Returns the intent of the last activity started for a result, so the caller must not
        // start anything else in between.
        return shadowOf(messager).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraShotAndContactCardAreAttachedFromTheAttachMenu() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity with an IMAGE_CAPTURE filter lets the app's capture intent
        // resolve to something.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        long contactId = Device.addContact("Bo Baker", "+15550004444", false);
        Messager messager = openThread("+15550001111");

        // the camera writes its shot where the app asked
        Intent capture = attach(messager, ThreadFragment.CAMERA_SHOT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names in EXTRA_OUTPUT where the shot should go; the test writes a JPEG there as
        // the camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = mResolver.openOutputStream(output);
        out.write(jpeg());
        out.close();
        // No data intent comes back, because the shot is already at the output URI.
        shadowOf(messager).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> MessageManager.sInstance.mBytes.length > 0 && !MessageManager.sInstance.mIsAttaching);
        assertEquals("image/jpeg", MessageManager.sInstance.mMimeType);
        // The attachment's URI is the output URI the app chose.
        assertEquals(output, MessageManager.sInstance.rawUri);

        // the contacts app hands back the picked contact
        Intent pick = attach(messager, ThreadFragment.CONTACT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The lookup URI is the form the contacts app hands back for a picked contact.
        Uri picked = ContactsContract.Contacts.getLookupUri(mResolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        shadowOf(messager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked contact is attached as a vCard built from that contact, which is why it
        // contains the name.
        waitFor(() -> MessageManager.sInstance.mMimeType.equals("text/vcard") && !MessageManager.sInstance.mIsAttaching);
        assertTrue(new String(MessageManager.sInstance.mBytes, StandardCharsets.UTF_8).contains("Bo Baker"));
    }

    @Test
    public void mmsTheMmscRefusesOrCannotTakeIsMarkedFailedAndNotified() throws Exception {
        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, "+15550002222");
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(new Contact("+15550002222"));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ConfigValuesManager.sInstance.onResume();
        waitFor(() -> ConfigValuesManager.sInstance.getCarrierConfigValues().containsKey("userAgent"));
        // first the MMSC confirms with status service denied, then it is down
        mDevice.mmsc.setResponseStatus(0x82);
        // Two rounds: the first with the status set above, the second with the MMSC stopped. The
        // number of failed messages expected equals the round number.
        for (int failed = 1; failed <= 2; failed++) {
            if (failed == 2) mDevice.mmsc.stop();
            // Clears notifications so that this round's wait sees only the notification for this
            // round's failure.
            notifications.cancelAll();
            MessageManager.sendMms(mApp, MessageManager.sInstance.getMmsPdu(contacts, "Hi", jpeg(), "image/jpeg"), threadId, null);
            // The start intent recorded for the sender service is used to build and start the
            // service by hand.
            Robolectric.buildService(MmsSenderService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
            grantMmsNetwork();

            // A copy the lambda can capture, since the loop variable changes.
            int expected = failed;
            waitFor(() -> count(Telephony.Mms.CONTENT_URI, "msg_box=" + Telephony.Mms.MESSAGE_BOX_FAILED) == expected);
            assertTrue(Preferences.sInstance.hasFailedMessages(threadId));
            // The failure notification is expected under the thread id plus 5000.
            waitFor(() -> shadowOf(notifications).getNotification(threadId + 5000) != null);
        }
    }
}
