/*
 * Drives the blacklist end to end on Messager. A delivered SMS shows as a conversation row. The
 * row's long-press popup adds its sender to the blacklist, and the next delivery is then not
 * stored. Removing the entry through the manage-blacklist dialog lets the following delivery
 * through. setUp makes the app the default SMS package and runs ExecutorManager tasks inline, so
 * each step has finished before it is checked. tearDown puts the executor back.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.BlacklistThread;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.managers.ExecutorManager;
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
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Job 14: a conversation is blacklisted from its menu in the list, its sender's messages are then
 * dropped, and the blacklist dialog takes it off again. On the app as it starts (MaterialMessagingApp),
 * so the entry goes through Sugar's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class BlacklistJobsTest {

    /**
     * This is the telephone the blacklist entry must hold for the delivered message's sender.
     */
    private static final String SENDER = "+31641600986";

    private Device mDevice;
    private Application mApp;
    private Executor mExecutor;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mExecutor = ExecutorManager.mExecutor;
        // Inline execution means the save and the receive-side check are done by the time the next
        // line runs.
        ExecutorManager.mExecutor = Runnable::run;
        // Writing to the SMS provider is reserved for the default SMS app, so the package is
        // registered as one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mApp.getPackageName());
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }


    /**
     * Each call delivers one incoming SMS to the app, as a received message would arrive.
     */
    private void receive() {
        Device.deliverSms(mApp);
    }

    /**
     * Counts inbox rows by _id only. The cursor is closed after the count is read.
     */
    private int inbox() {
        Cursor cursor = mApp.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"_id"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void conversationBlacklistedFromTheListIsDroppedUntilRemoved() {
        receive();
        Messager messager = Robolectric.buildActivity(Messager.class).setup().get();
        ConversationsFragment conversations = (ConversationsFragment) messager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationsFragment).findFirst().get();
        // Advances the main looper by a second, so the list loads and lays out its rows before
        // getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = conversations.mList;
        list.getChildAt(0).findViewById(R.id.top_layer).performLongClick();
        // Lets the long press post and show the context popup before an item is picked from it.
        shadowOf(Looper.getMainLooper()).idle();
        messager.messageContextPopup.performItemClick(2); // add to blacklist
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // BlacklistThread.listAll reads every saved entry. Exactly one must exist, holding the
        // sender's telephone.
        List<BlacklistThread> blacklist = BlacklistThread.listAll(BlacklistThread.class);
        assertEquals(1, blacklist.size());
        assertEquals(SENDER, blacklist.get(0).mTelephones);
        receive();
        // Still one inbox row: the second delivery was dropped instead of stored.
        assertEquals(1, inbox());

        // Opens the blacklist dialog as the options menu item would.
        conversations.onOptionsItemSelected(new RoboMenuItem(R.id.manage_blacklist));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's list shows the single entry.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        // Tapping the entry opens a second dialog, and its positive button removes the entry.
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BlacklistThread.listAll(BlacklistThread.class).isEmpty());
        receive();
        // Two rows now: the first message and this one. The dropped message does not come back.
        assertEquals(2, inbox());
    }
}
