package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.HeadlessSmsSendService;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Sending as its user starts it: the compose box of a thread or a new message, the system's
 * respond-via-message service, share intents, and drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingJobsTest {

    private Device mDevice;
    private Application mApp;
    private ContentResolver mResolver;
    private Executor mExecutor;
    private ActivityController<Messager> mScreen;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mExecutor = ExecutorManager.mExecutor;
        ExecutorManager.mExecutor = Runnable::run;
        // the carrier's values as a fresh process has them, before any screen loads them
        ConfigValuesManager.sInstance = new ConfigValuesManager();
        MessageManager.sInstance.clear();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mApp.getPackageName());
    }

    @After
    public void tearDown() {
        // the screen leaves the event bus, which outlives the test
        if (mScreen != null) {
            mScreen.pause();
        }
        EventBus.getDefault().removeAllStickyEvents();
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private long receive(String address, String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        mResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        return Telephony.Threads.getOrCreateThreadId(mApp, address);
    }

    private Messager open(Intent intent) {
        mScreen = Robolectric.buildActivity(Messager.class, intent).setup();
        idle(3000);
        return mScreen.get();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private String[] row(android.net.Uri uri, String... columns) {
        Cursor cursor = mResolver.query(uri, columns, null, null, null);
        String[] values = new String[columns.length];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < columns.length; i++) {
                values[i] = cursor.getString(i);
            }
        }
        cursor.close();
        return values;
    }

    @Test
    public void sendingInAThreadAddsTheSignatureAndTheSentIntentMovesTheMessageToSent() throws Exception {
        long threadId = receive("5551234", "Hi");
        Preferences.sInstance.setDefaultSignature("-- Ann");
        Messager messager = open(new Intent(mApp, Messager.class)
                .putExtra("com.project.materialmessaging.THREAD_TO_OPEN", (int) threadId));

        ((EditText) messager.findViewById(R.id.thread_fragment_compose_editor)).setText("Hello");
        messager.findViewById(R.id.thread_fragment_send).performClick();
        idle(3000);

        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals("5551234", sent.getDestinationAddress());
        assertEquals("Hello\n\n-- Ann", sent.getText());

        PendingIntent sentIntent = sent.getSentIntent();
        String uri = shadowOf(sentIntent).getSavedIntent().getStringExtra("MESSAGE_URI");
        sentIntent.send(mApp, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT), row(android.net.Uri.parse(uri), "type")[0]);
    }

    @Test
    public void aNewMessageGoesToTheChosenRecipientOnTheChosenSimOnceTheSendIsConfirmed() throws Exception {
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(22).setSimSlotIndex(1).buildSubscriptionInfo());
        Preferences.sInstance.setSendConfirm(true);
        Messager messager = open(new Intent(mApp, Messager.class));
        Spinner sims = messager.findViewById(R.id.sim_spinner);
        sims.getOnItemSelectedListener().onItemSelected(sims, null, 1, 1);
        messager.findViewById(R.id.add_new_message).performClick();
        idle(2000);

        messager.mChips.submitItem("Ann", "5551234", null);
        ((EditText) messager.findViewById(R.id.thread_fragment_compose_editor)).setText("Hello Ann");
        messager.findViewById(R.id.thread_fragment_send).performClick();
        idle(1000);
        ShadowSmsManager secondSim = shadowOf(SmsManager.getSmsManagerForSubscriptionId(22));
        assertNull(secondSim.getLastSentTextMessageParams());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3000);

        assertEquals("5551234", secondSim.getLastSentTextMessageParams().getDestinationAddress());
        long threadId = Telephony.Threads.getOrCreateThreadId(mApp, "5551234");
        Cursor outbox = mResolver.query(Telephony.Sms.CONTENT_URI, new String[]{"body"}, "thread_id=" + threadId, null, null);
        assertTrue(outbox.moveToFirst());
        assertEquals("Hello Ann", outbox.getString(0));
        outbox.close();
    }

    private static ThreadFragment thread(Messager messager) {
        for (Fragment fragment : messager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThreadFragment) {
                return (ThreadFragment) fragment;
            }
        }
        throw new AssertionError("no thread page");
    }

    /** Taps the newest bubble and picks an entry of the menu it opens. */
    private static void pickOnLastBubble(Messager messager, int entry) {
        RecyclerView list = thread(messager).mList;
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        messager.messageContextPopup.performItemClick(entry);
        idle(1000);
    }

    @Test
    public void aFailedMessageIsMarkedAndCanBeResentOrDeleted() throws Exception {
        int threadId = (int) receive("5551234", "Hi");
        Messager messager = open(new Intent(mApp, Messager.class)
                .putExtra("com.project.materialmessaging.THREAD_TO_OPEN", threadId));
        ((EditText) messager.findViewById(R.id.thread_fragment_compose_editor)).setText("Hello");
        messager.findViewById(R.id.thread_fragment_send).performClick();
        idle(3000);
        PendingIntent sentIntent = sms().getLastSentTextMessageParams().getSentIntent();
        android.net.Uri message = android.net.Uri.parse(shadowOf(sentIntent).getSavedIntent().getStringExtra("MESSAGE_URI"));

        sentIntent.send(mApp, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        idle(3000);
        assertEquals(String.valueOf(Telephony.Sms.MESSAGE_TYPE_FAILED), row(message, "type")[0]);
        assertTrue(Preferences.sInstance.hasFailedMessages(threadId));

        sms().clearLastSentTextMessageParams();
        pickOnLastBubble(messager, 0);
        ShadowSmsManager.TextSmsParams resent = sms().getLastSentTextMessageParams();
        assertEquals("Hello", resent.getText());
        assertEquals(message.toString(), shadowOf(resent.getSentIntent()).getSavedIntent().getStringExtra("MESSAGE_URI"));
        assertEquals(String.valueOf(Telephony.Sms.MESSAGE_TYPE_OUTBOX), row(message, "type")[0]);

        resent.getSentIntent().send(mApp, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        idle(3000);
        pickOnLastBubble(messager, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertNull(row(message, "type")[0]);
    }

    @Test
    public void respondViaMessageSendsTheTextWithoutAScreen() {
        Device.addContact("Ann", "5551234", false);
        Intent intent = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, android.net.Uri.parse("smsto:5551234?body=x"))
                .putExtra(Intent.EXTRA_TEXT, "Can't talk now");
        HeadlessSmsSendService service = Robolectric.buildService(HeadlessSmsSendService.class, intent).create().startCommand(0, 1).get();

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("5551234", sent.getDestinationAddress());
        assertEquals("Can't talk now", String.join("", sent.getParts()));
        assertEquals("Ann", shadowOf(sent.getSentIntents().get(0)).getSavedIntent().getStringExtra("RECIPIENT_NAME"));
        long threadId = Telephony.Threads.getOrCreateThreadId(mApp, "5551234");
        assertEquals("Can't talk now", row(Telephony.Sms.Outbox.CONTENT_URI, "body", "thread_id")[0]);
        assertEquals(String.valueOf(threadId), row(Telephony.Sms.Outbox.CONTENT_URI, "body", "thread_id")[1]);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void forwardedMessagesSharedTextAndSendToAddressesOpenANewMessage() {
        Messager messager = open(threadIntent(receive("5551234", "Hi there")));
        EditText editor = messager.findViewById(R.id.thread_fragment_compose_editor);
        pickOnLastBubble(messager, 2);
        idle(2000);
        assertEquals("Hi there", editor.getText().toString());
        assertFalse(thread(messager).isValidThread());

        mScreen.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this"));
        idle(3000);
        assertTrue(messager.isThreadShowing());
        assertEquals("Look at this", editor.getText().toString());

        mScreen.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sms:"))
                .putExtra("address", "5559876").putExtra("sms_body", "Call me"));
        idle(3000);
        assertEquals("Call me", editor.getText().toString());
        assertEquals("5559876", messager.mChips.getSortedRecipients()[0].getEntry().getDestination());

        mScreen.newIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:555-1234")));
        idle(3000);
        assertEquals("5551234", messager.mChips.getSortedRecipients()[0].getEntry().getDestination());
    }

    /** Polls while work runs on the app's scheduled executor. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent threadIntent(long threadId) {
        return new Intent(mApp, Messager.class).putExtra("com.project.materialmessaging.THREAD_TO_OPEN", (int) threadId);
    }

    @Test
    public void draftsOfAThreadAndOfANewMessageAreKeptAndRestoredWhenTheThreadOpens() throws Exception {
        long threadId = receive("5551234", "Hi");
        Messager messager = open(threadIntent(threadId));
        EditText editor = messager.findViewById(R.id.thread_fragment_compose_editor);
        editor.setText("Half a thought");
        messager.onBackPressed();
        await(() -> DraftsManager.sInstance.draftExists(threadId));
        mScreen.newIntent(threadIntent(threadId));
        idle(3000);
        assertEquals("Half a thought", editor.getText().toString());

        editor.setText("");
        messager.onBackPressed();
        idle(1000);
        messager.findViewById(R.id.add_new_message).performClick();
        idle(2000);
        messager.mChips.submitItem("Bo", "5559876", null);
        editor.setText("See you");
        messager.onBackPressed();
        long newThreadId = Telephony.Threads.getOrCreateThreadId(mApp, "5559876");
        await(() -> DraftsManager.sInstance.draftExists(newThreadId));
        mScreen.newIntent(threadIntent(newThreadId));
        idle(3000);
        assertEquals("See you", editor.getText().toString());
        assertEquals("5559876", messager.mChips.getSortedRecipients()[0].getEntry().getDestination());
        // the placeholder that listed the new message's draft is gone
        assertNull(row(android.net.Uri.parse("content://mms-sms/conversations/" + newThreadId), "_id")[0]);
    }

    @Test
    public void aSharedPictureIsAttachedToANewMessage() throws Exception {
        // the picture is read off the main thread, as on the phone
        ExecutorManager.mExecutor = mExecutor;
        File picture = new File(mApp.getCacheDir(), "shared.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Messager messager = open(threadIntent(receive("5551234", "Hi")));
        await(messager::isThreadShowing);
        mScreen.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(picture)));
        idle(2000);
        // with a thread open the user is asked, and chooses to send the picture
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> thread(messager).mMmsImagePreviewContainer.getVisibility() == View.VISIBLE);
        assertTrue(messager.isThreadShowing());
        assertTrue(MessageManager.sInstance.hasNonTextAttachment());
    }
}
