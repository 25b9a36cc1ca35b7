package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.app.RemoteInput;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.provider.Telephony;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.QuickReply;
import com.project.materialmessaging.QuickSendService;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.receivers.SmsReceiver;
import com.project.materialmessaging.receivers.StartOnBoot;
import com.project.materialmessaging.receivers.VoiceReply;
import com.project.materialmessaging.utils.ThreadUtils;
import com.project.materialmessaging.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Job 7: an incoming SMS is notified; job 8: the notification's reply paths, quick send.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Must be the address Device.deliverSms sends from: receive() finds the notification by this
     * number's thread, and the title must equal it.
     */
    private static final String SENDER = "+31641600986";

    private Device mDevice;
    private Application mApp;
    private Executor mExecutor;
    private ScheduledExecutorService mScheduled;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        // The static executors are saved so tearDown can restore them; the next test would
        // otherwise inherit the inline runner or a shut-down pool.
        mExecutor = ExecutorManager.mExecutor;
        mScheduled = ExecutorManager.mScheduled;
        // Work handed to ExecutorManager runs on the calling thread, so its effects are in place
        // before the assertions that follow.
        ExecutorManager.mExecutor = Runnable::run;
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // the carrier's settings load when a screen of the app opens: none yet
        ConfigValuesManager.sInstance = new ConfigValuesManager();
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        ExecutorManager.mScheduled = mScheduled;
        mDevice.stop();
    }


    /** Delivers the SMS as the phone does and returns the notification posted for its thread. */
    private Notification receive() {
        Device.deliverSms(mApp);
        // The notification id is the thread id cast to int. After delivery this call finds the
        // existing thread rather than making a new one.
        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, SENDER);
        // Null when nothing was posted for the thread; perThreadSettingsOverrideTheDefaults relies
        // on this.
        return shadowOf(mNotifications).getNotification(threadId);
    }

    private static ThreadFragment thread(QuickReply quickReply) {
        // get() throws NoSuchElementException if QuickReply has not added a ThreadFragment yet.
        return (ThreadFragment) quickReply.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ThreadFragment).findFirst().get();
    }

    @Test
    public void incomingSmsIsNotifiedWithItsTextAndActions() {
        Notification notification = receive();
        assertEquals(SENDER, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("How are you?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // actions[0] is the reply action and actions[1] marks the thread read, as the tests below
        // use them.
        assertEquals(2, notification.actions.length);
    }

    @Test
    public void markReadActionReadsTheThreadAndDropsItsNotification() throws Exception {
        receive().actions[1].actionIntent.send();
        // The pending intent is only dispatched; the read and the cancel happen once the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, SENDER);
        assertFalse(ThreadUtils.syncIsThreadCurrentlyUnread(mApp, threadId));
        assertNull(shadowOf(mNotifications).getNotification(threadId));
    }

    @Test
    public void headsUpWakesTheScreenAndRepeatsWhileUnread() {
        Preferences p = Preferences.sInstance;
        p.setHeadsUpNotifications(true);
        p.setWakeScreen(true);
        p.setRepeatNotifications(true);
        ScheduledThreadPoolExecutor repeats = new ScheduledThreadPoolExecutor(1);
        // A cancelled repeat must leave the queue at once, so the queue size counts only live
        // repeats. Without this, a replaced repeat would stay queued until its delay ran out, and
        // the count would be 2.
        repeats.setRemoveOnCancelPolicy(true);
        ExecutorManager.mScheduled = repeats;
        Messager.mIsOpen = false;

        Notification notification = receive();
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, repeats.getQueue().size());
        // a second message in the unread thread keeps one repeat, not two
        receive();
        assertEquals(1, repeats.getQueue().size());
        // The pool owns a live thread holding a pending repeat. tearDown restores only the saved
        // executor, not this pool.
        repeats.shutdownNow();
    }

    @Test
    public void privacyModeHidesTheText() {
        Preferences.sInstance.setPrivacyMode(true);
        Notification notification = receive();
        // With privacy mode on, the ticker carries the sender only and the text extra is left out.
        assertEquals(SENDER, notification.tickerText.toString());
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void perThreadSettingsOverrideTheDefaults() {
        Preferences p = Preferences.sInstance;
        long threadId = Telephony.Threads.getOrCreateThreadId(mApp, SENDER);
        p.setDefaultLedColor(Color.RED);
        p.setThreadsLedColor(Color.GREEN, threadId);
        p.setThreadsRingtoneUri("content://media/internal/audio/media/7", threadId);
        p.setThreadSpecificVibrationPattern(null, (int) threadId, Preferences.VibrationPattern.PATTERN_TWO);

        Notification notification = receive();
        assertEquals(Color.GREEN, notification.ledARGB);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notification.sound);
        assertArrayEquals(Preferences.VibrationPattern.PATTERN_TWO.pattern(), notification.vibrate);

        // The second notification would reuse the thread's id. Clearing first means the null below
        // comes from the disabled setting, not the earlier notification.
        mNotifications.cancelAll();
        p.setThreadsNotificaitionsEnabled(threadId, false);
        assertNull(receive());
    }

    @Test
    public void voiceReplyFromTheNotificationSendsTheSpokenText() {
        // Index 1 of the wearable actions is the voice reply; it carries the RemoteInput.
        Notification.Action voice = new Notification.WearableExtender(receive()).getActions().get(1);
        // The wrapped intent gets the spoken result and goes straight to the receiver, as a watch
        // reply would arrive.
        Intent intent = shadowOf(voice.actionIntent).getSavedIntent();
        Bundle results = new Bundle();
        results.putCharSequence(VoiceReply.VOICE_REPLY_KEY, "On my way");
        RemoteInput.addResultsToIntent(voice.getRemoteInputs(), intent, results);

        new VoiceReply().onReceive(mApp, intent);
        shadowOf(Looper.getMainLooper()).idle();

        // No carrier settings are loaded (setUp installs an empty ConfigValuesManager), so the
        // reply goes out through the multipart call even for one part.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(SENDER, sent.getDestinationAddress());
        assertEquals(Arrays.asList("On my way"), sent.getParts());
        // Replying also marks the thread read.
        assertFalse(ThreadUtils.syncIsThreadCurrentlyUnread(mApp, (int) Telephony.Threads.getOrCreateThreadId(mApp, SENDER)));
    }

    @Test
    public void replyActionOpensTheThreadInQuickReply() {
        Notification notification = receive();
        Intent reply = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(QuickReply.class.getName(), reply.getComponent().getClassName());

        QuickReply quickReply = Robolectric.buildActivity(QuickReply.class, reply).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(quickReply.isThreadShowing());
        assertEquals(Telephony.Threads.getOrCreateThreadId(mApp, SENDER), thread(quickReply).mThread.id);
    }

    @Test
    public void quickSendNotificationIsPostedAtBootWhenTurnedOn() {
        new StartOnBoot().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Quick send is off by default, so boot starts no service.
        assertNull(shadowOf(mApp).getNextStartedService());

        Preferences.sInstance.setQuickSendNotification(true);
        new StartOnBoot().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(mApp).getNextStartedService();
        // Flags 0 and start id 1: a single ordinary start.
        Robolectric.buildService(QuickSendService.class, started).create().startCommand(0, 1);

        Notification notification = shadowOf(mNotifications).getNotification(23084);
        Intent compose = shadowOf(notification.contentIntent).getSavedIntent();
        QuickReply quickReply = Robolectric.buildActivity(QuickReply.class, compose).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(quickReply.isThreadShowing());
        // The compose entry opens a thread of type SEND_TO_WITH_TEXT, not an existing
        // conversation.
        assertEquals(MessageThread.Type.SEND_TO_WITH_TEXT, thread(quickReply).mThread.type);
    }
}
