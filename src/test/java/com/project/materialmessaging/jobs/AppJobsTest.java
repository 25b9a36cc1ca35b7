/*
 * Runs Robolectric tests on work the platform starts outside the main screen: boot and
 * package-replaced broadcasts, the backup agent, the Pushbullet extension, the fingerprint lock on
 * Messager, and start-up services. Every test runs between Device.start() in setUp and
 * Device.stop() in tearDown. setUp saves the static ExecutorManager.mExecutor, because tests
 * replace it with inline or task-holding executors. tearDown restores it together with the static
 * Spass switches, so one test's fingerprint setup does not carry into the next.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.MyPushbulletExtension;
import com.project.materialmessaging.QuickSendService;
import com.project.materialmessaging.TheBackupAgent;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.FingerprintManager;
import com.project.materialmessaging.utils.Preferences;
import com.pushbullet.android.extension.IMessagingExtension;
import com.pushbullet.android.extension.MessagingExtension;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.squareup.leakcanary.RefWatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The app's own start and the parts Android starts around it: boot and upgrade receivers, the
 * backup agent, the Pushbullet extension, the fingerprint lock, analytics, crash reporting and the
 * leak watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private Device mDevice;
    private Application mApp;
    /**
     * This is the executor found at setUp, put back in tearDown after any test swaps the static
     * field.
     */
    private Executor mExecutor;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mExecutor = ExecutorManager.mExecutor;
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        // The fingerprint device flag and identify result are set through static setters. They are
        // reset to "no device" and a cancelled identify.
        Spass.setFingerprintDevice(false);
        SpassFingerprint.setIdentifyResult(SpassFingerprint.STATUS_USER_CANCELLED, 1);
        mDevice.stop();
    }

    /**
     * Runs everything queued on the main looper, where sent broadcasts reach their receivers and
     * posted UI work runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootAndUpgradeStartQuickSendOnlyWhenItIsOn() {
        ComponentName quickSend = new ComponentName(mApp, QuickSendService.class);
        // Clears services started before this point, so the first assertion sees only what the
        // boot broadcast starts.
        shadowOf(mApp).clearStartedServices();
        Preferences.sInstance.setQuickSendNotification(false);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With the setting off, a boot broadcast starts no service at all.
        assertNull(shadowOf(mApp).getNextStartedService());

        Preferences.sInstance.setQuickSendNotification(true);
        // With the setting on, each of the two broadcasts must start QuickSendService.
        // getNextStartedService consumes one entry per pass of the loop.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            mApp.sendBroadcast(new Intent(action));
            idle();
            assertEquals(quickSend, shadowOf(mApp).getNextStartedService().getComponent());
        }
    }

    /** The platform's file backup is native: this records what the helper hands it. */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {
        /**
         * Holds the file paths handed to the native backup. The field is static because
         * Robolectric calls the shadowed method statically.
         */
        static final List<String> sFiles = new ArrayList<>();

        @Implementation
        protected static int performBackup_native(FileDescriptor oldState, long data, FileDescriptor newState, String[] files, String[] keys) {
            // Records the files and reports 0 in place of running the platform's native backup.
            sFiles.addAll(Arrays.asList(files));
            return 0;
        }
    }

    @Test
    @Config(shadows = ShadowFileBackupHelperBase.class)
    public void aChangedSettingIsBackedUpWithThePreferencesFile() throws Exception {
        // Changing a setting must by itself mark backup data as changed, which the BackupManager
        // shadow reports.
        Preferences.sInstance.setFingerprint(true);
        assertTrue(shadowOf(new BackupManager(mApp)).isDataChanged());

        TheBackupAgent agent = BackupAgentController.of(new TheBackupAgent()).create().get();
        // onBackup needs a writable new-state descriptor, so an empty file in the cache directory
        // is opened read-write.
        File state = new File(mApp.getCacheDir(), "backup.state");
        state.createNewFile();
        ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
        // A null old state stands for a first backup. The output object comes from Robolectric's
        // factory.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), newState);
        newState.close();

        // This is the default SharedPreferences file: the data directory, then shared_prefs, then
        // the package name followed by _preferences.xml.
        File prefs = new File(mApp.getApplicationInfo().dataDir, "shared_prefs/" + mApp.getPackageName() + "_preferences.xml");
        assertTrue(prefs.exists());
        // The message lists every path the helper received, so a failure shows what was backed up
        // instead.
        assertTrue(ShadowFileBackupHelperBase.sFiles.toString(), ShadowFileBackupHelperBase.sFiles.contains(prefs.getAbsolutePath()));
    }

    @Test
    public void aReplyFromPushbulletIsSentToTheThread() throws Exception {
        // Runs the extension's work inline, so the reply is sent before the SmsManager check.
        ExecutorManager.mExecutor = Runnable::run;
        ContentValues sms = new ContentValues();
        sms.put("address", "5550001");
        sms.put("body", "Where are you?");
        // An inbox SMS from the address creates its thread, so getOrCreateThreadId returns an
        // existing id that the extension can reply to.
        mApp.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        long threadId = Telephony.Threads.getOrCreateThreadId(mApp, "5550001");

        MyPushbulletExtension service = Robolectric.buildService(MyPushbulletExtension.class).create().get();
        // The extension is reached through the binder that onBind returns for
        // ACTION_SMS_EXTENSION, wrapped as IMessagingExtension.
        IMessagingExtension extension = IMessagingExtension.Stub.asInterface(
                service.onBind(new Intent(MessagingExtension.ACTION_SMS_EXTENSION)));
        // The conversation is named by its thread id, passed as a decimal string.
        extension.onMessageReceived(Long.toString(threadId), "On my way");
        idle();

        // The reply goes out as a multipart text. Joining its parts checks that the whole text
        // reached the thread's address.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550001", sent.getDestinationAddress());
        assertEquals("On my way", String.join("", sent.getParts()));
    }

    /**
     * Shared setup for the lock tests. It uses an inline executor, a fingerprint device that
     * answers identify with the given status, a manager initialised after those switches, and the
     * lock setting turned on before Messager is built and set up.
     */
    private Messager openWithFingerprintLock(int identifyStatus) {
        ExecutorManager.mExecutor = Runnable::run;
        Spass.setFingerprintDevice(true);
        SpassFingerprint.setIdentifyResult(identifyStatus, 1);
        // init runs only after the fingerprint device and identify result are configured.
        FingerprintManager.sInstance.init(mApp);
        Preferences.sInstance.setFingerprint(true);
        ActivityController<Messager> controller = Robolectric.buildActivity(Messager.class).setup();
        idle();
        return controller.get();
    }

    @Test
    public void theFingerprintLockShowsTheListOnlyToTheOwner() {
        // On a successful identify, the fingerprint system reports available, the pager is shown,
        // and the activity keeps running.
        Messager messager = openWithFingerprintLock(SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS);
        assertTrue(FingerprintManager.sInstance.isFingerprintSystemAvailable());
        assertEquals(View.VISIBLE, messager.mMainViewPager.getVisibility());
        assertFalse(messager.isFinishing());
    }

    @Test
    public void aCancelledFingerprintClosesTheApp() {
        // On a cancelled identify, the pager stays hidden and the activity finishes.
        Messager messager = openWithFingerprintLock(SpassFingerprint.STATUS_USER_CANCELLED);
        assertEquals(View.GONE, messager.mMainViewPager.getVisibility());
        assertTrue(messager.isFinishing());
    }

    @Test
    public void theLockWaitsForTheProbeWhenThePoolStartsItsCheckFirst() throws Exception {
        // Tasks whose class is nested in FingerprintManager are held in submission order. Every
        // other task runs inline, so the test decides when the two fingerprint tasks run.
        List<Runnable> held = new ArrayList<>();
        ExecutorManager.mExecutor = task -> {
            if (task.getClass().getEnclosingClass() == FingerprintManager.class) held.add(task); else task.run();
        };
        Spass.setFingerprintDevice(true);
        SpassFingerprint.setIdentifyResult(SpassFingerprint.STATUS_USER_CANCELLED, 1);
        FingerprintManager.sInstance.init(mApp);
        Preferences.sInstance.setFingerprint(true);
        Messager messager = Robolectric.buildActivity(Messager.class).setup().get();

        // held.get(1) is the later of the two FingerprintManager tasks, the lock's check. It
        // starts first, on its own thread, ahead of held.get(0).
        Thread check = new Thread(held.get(1));
        check.start();
        // The check is given up to 500 ms to run ahead. It may block, which join(500) tolerates.
        check.join(500);
        idle();
        // Only now does the first held task run, followed by whatever the check posted to the main
        // looper.
        held.get(0).run();
        // This join has no limit: the check must end once the earlier task has run. A cancelled
        // identify must still hide the list and close the app.
        check.join();
        idle();
        assertEquals(View.GONE, messager.mMainViewPager.getVisibility());
        assertTrue(messager.isFinishing());
    }

    /**
     * Scans Robolectric's captured log lines for the tag Mint and returns true once a message
     * starts with "session started".
     */
    private static boolean mintSessionStarted() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mint")) {
            if (item.msg.startsWith("session started")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAppStartsAnalyticsCrashReportingAndTheLeakWatcher() throws Exception {
        // both start on the executor
        for (int i = 0; i < 50 && (AnalyticsManager.sInstance.mTracker == null || !mintSessionStarted()); i++) {
            Thread.sleep(100);
        }
        // The loop above allows up to 50 waits of 100 ms, so 5 s. It stops early once both the
        // tracker exists and the session line is logged.
        assertNotNull(AnalyticsManager.sInstance.mTracker);
        // "&tid" is the tracking id field of the analytics tracker, compared with the app's
        // configured id.
        assertEquals("UA-00000000-0", AnalyticsManager.sInstance.mTracker.get("&tid"));
        assertTrue(mintSessionStarted());
        // Any watcher other than RefWatcher.DISABLED means the leak watcher was installed at
        // start.
        assertNotSame(RefWatcher.DISABLED, MaterialMessagingApp.getRefWatcher());
    }
}
