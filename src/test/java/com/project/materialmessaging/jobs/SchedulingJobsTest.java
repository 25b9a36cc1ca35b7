/*
 * Robolectric tests of the app's scheduling through its screens. The first schedules a message
 * from the thread's long-press pickers and runs its job. The second lists a stored message from
 * the menu and deletes it along with its job. The third snoozes notifications and checks they come
 * back after the job runs. Each test starts with an inline executor from setUp, so background work
 * ends before the next assertion, and runJob stands in for JobScheduler by calling the job service
 * directly.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.TimePickerDialog;
import com.project.materialmessaging.Device;
import com.project.materialmessaging.MaterialJobScheduler;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.ScheduledMessage;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.ScheduledMessagesManager;
import com.project.materialmessaging.receivers.SmsReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Job 12: a message scheduled from the thread is sent when its job runs; job 13: snoozed
 * notifications come back when their job runs. Both on the app as it starts (MaterialMessagingApp).
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulingJobsTest {

    /**
     * Address whose thread is opened, whose scheduled message is stored, and to which the sent
     * text must go.
     */
    private static final String SENDER = "+31641600986";

    private Device mDevice;
    private Application mApp;
    private Executor mExecutor;
    private JobScheduler mJobs;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        // Keep the real executor so tearDown can put it back; otherwise later tests would inherit
        // the inline one.
        mExecutor = ExecutorManager.mExecutor;
        // Runs each task on the calling thread, so database writes and scheduling are done by the
        // time the test reads them.
        ExecutorManager.mExecutor = Runnable::run;
        mJobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }


    private void receive() {
        Device.deliverSms(mApp);
    }

    /** Runs the pending job as JobScheduler would, with its extras. */
    private void runJob(JobInfo job) throws Exception {
        // JobParameters has no public constructor, so it is built by reflection with this exact
        // 13-argument signature; on a platform whose constructor differs, getConstructor throws
        // and the test fails. Only the job id and extras are real; the rest are null, zero or
        // false.
        JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class,
                boolean.class, Uri[].class, String[].class, Network.class)
                .newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        MaterialJobScheduler service = Robolectric.buildService(MaterialJobScheduler.class).create().get();
        // Under the JobService contract, false means the work finished inside onStartJob and no
        // jobFinished call is pending.
        assertFalse(service.onStartJob(params));
    }

    /** The done button of a picker dialog: the last view of its content. */
    private static void done(DialogFragment dialog) {
        ViewGroup root = (ViewGroup) dialog.getView();
        // The click may post the next dialog or the save, so the main looper is drained right
        // after.
        root.getChildAt(root.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the conversation list's menu. */
    private static void menu(Messager messager, int item) {
        // get() throws NoSuchElementException if no ConversationsFragment is attached, which fails
        // the test early.
        ConversationsFragment conversations = (ConversationsFragment) messager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationsFragment).findFirst().get();
        // Calls the handler directly with a fake item that carries only the id, skipping the real
        // menu.
        conversations.onOptionsItemSelected(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageScheduledInTheThreadIsSentWhenItsJobRuns() throws Exception {
        receive();
        Intent open = new Intent(mApp, Messager.class);
        // getOrCreateThreadId returns a long, and the extra is stored as an int.
        open.putExtra("com.project.materialmessaging.THREAD_TO_OPEN", (int) Telephony.Threads.getOrCreateThreadId(mApp, SENDER));
        Messager messager = Robolectric.buildActivity(Messager.class, open).setup().get();
        // Advances the main looper clock two seconds so tasks delayed during setup run before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ThreadFragment thread = (ThreadFragment) messager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ThreadFragment).findFirst().get();

        // long press on send: a time, then tomorrow's date
        thread.mEditor.setText("See you");
        thread.getView().findViewById(R.id.thread_fragment_send).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepts the time picker as it opens, which brings up the date picker.
        done((TimePickerDialog) messager.getFragmentManager().findFragmentByTag(TimePickerDialog.class.getName()));
        DatePickerDialog date = (DatePickerDialog) messager.getFragmentManager().findFragmentByTag(DatePickerDialog.class.getName());
        Calendar tomorrow = Calendar.getInstance();
        // A date one day ahead keeps the time in the future. With the default time the delay is
        // about 24 hours, and the 23-hour check below leaves an hour of slack.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) ((ViewGroup) date.getView()).getChildAt(0)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        done(date);

        List<ScheduledMessage> stored = ScheduledMessage.listAll(ScheduledMessage.class);
        assertEquals(1, stored.size());
        assertEquals("See you", stored.get(0).mMessage);
        // Index 0 assumes the job just scheduled is the only pending one.
        JobInfo job = mJobs.getAllPendingJobs().get(0);
        assertTrue(job.getMinLatencyMillis() > 23 * 60 * 60 * 1000L);

        runJob(job);

        // the carrier's settings, loaded as the app opened, send each part as a message of its own
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(SENDER, sent.getDestinationAddress());
        assertEquals("See you", sent.getText());
        // Running the job must also delete the stored message, not just send it.
        assertTrue(ScheduledMessage.listAll(ScheduledMessage.class).isEmpty());
    }

    @Test
    public void schedulerListsTheMessageAndRemovesItWithItsJob() {
        // One hour ahead; the returned id becomes both the job id and the extra that the job
        // service reads.
        long id = ScheduledMessagesManager.sInstance.addScheduledMessage(System.currentTimeMillis() + 3600000, "Later", SENDER);
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(MaterialJobScheduler.JOB_TYPE, MaterialJobScheduler.JOB_TYPE_SEND_MESSAGE);
        extras.putLong(MaterialJobScheduler.ID_OF_SCHEDULED_MESSAGE, id);
        // The job is scheduled by hand with the same type and id extras, so deleting from the list
        // has a pending job to cancel.
        mJobs.schedule(new JobInfo.Builder((int) id, new ComponentName(mApp, MaterialJobScheduler.class))
                .setExtras(extras).setMinimumLatency(3600000).build());
        Messager messager = Robolectric.buildActivity(Messager.class).setup().get();

        menu(messager, R.id.manage_schedule);
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, list.getListView().getAdapter().getCount());
        // Tapping row 0 opens a confirmation dialog; its positive button does the removal, which
        // the final assertions check in both the store and JobScheduler.
        list.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScheduledMessage.listAll(ScheduledMessage.class).isEmpty());
        assertTrue(mJobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void snoozedNotificationsComeBackWhenTheJobRuns() throws Exception {
        Messager messager = Robolectric.buildActivity(Messager.class).setup().get();
        menu(messager, R.id.snooze_notifications);
        // The popup click also needs a looper drain before the snooze job exists.
        messager.messageContextPopup.performItemClick(1); // 5 minutes
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        receive();
        // While snoozed, an incoming message posts no notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        JobInfo job = mJobs.getAllPendingJobs().get(0);
        // 5 × 60 × 1000 = 300000 ms, the snooze length as the job's minimum latency.
        assertEquals(5 * 60 * 1000, job.getMinLatencyMillis());

        runJob(job);
        // A second message after the job runs must notify again, showing the snooze was lifted.
        receive();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
