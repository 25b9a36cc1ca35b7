package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.receivers.SmsReceiver;
import com.project.materialmessaging.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executor;

/**
 * Job 7: an incoming SMS is notified; job 8: the notification's reply paths, quick send.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /** SMS-DELIVER from +31641600986, 7-bit text "How are you?". */
    private static final String DELIVER_PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
    private static final String SENDER = "+31641600986";

    private Device mDevice;
    private Application mApp;
    private Executor mExecutor;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mExecutor = ExecutorManager.mExecutor;
        ExecutorManager.mExecutor = Runnable::run;
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Delivers the SMS as the phone does and returns the notification posted for its thread. */
    private Notification receive() {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{hex(DELIVER_PDU)});
        intent.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(mApp, intent);
        shadowOf(Looper.getMainLooper()).idle();
        int threadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, SENDER);
        return shadowOf(mNotifications).getNotification(threadId);
    }

    @Test
    public void incomingSmsIsNotifiedWithItsTextAndActions() {
        Notification notification = receive();
        assertEquals(SENDER, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("How are you?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, notification.actions.length);
    }

    @Test
    public void privacyModeHidesTheText() {
        Preferences.sInstance.setPrivacyMode(true);
        Notification notification = receive();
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

        mNotifications.cancelAll();
        p.setThreadsNotificaitionsEnabled(threadId, false);
        assertNull(receive());
    }
}
