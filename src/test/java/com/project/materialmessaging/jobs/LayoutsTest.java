/*
 * Inflates two layouts through the app code that uses them and checks the views that code binds:
 * the people panel of a group thread, and the home-screen widget rows in both colour settings.
 * setUp saves ExecutorManager's static executor and swaps in one that runs each task at once on
 * the calling thread, so background loads finish before the next line runs. tearDown puts the
 * saved executor back, since the static field would otherwise carry over into later tests.
 * message() puts the inbox SMS each test needs into the provider.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.MmsWidgetService;
import com.project.materialmessaging.R;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executor;

/**
 * The layouts no job test inflates yet, each through the code that inflates it, with the views
 * that code binds.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private Device mDevice;
    private Application mApp;
    /**
     * Holds the executor that was in place before setUp swapped it, so tearDown can restore it.
     */
    private Executor mExecutor;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mExecutor = ExecutorManager.mExecutor;
        // Runnable::run runs each submitted task straight away, on the thread that submits it.
        ExecutorManager.mExecutor = Runnable::run;
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }

    /**
     * Returns the thread id it was given unchanged, so the call can be nested as the first test
     * does.
     */
    private long message(long threadId, String address, String body) {
        ContentValues sms = new ContentValues();
        sms.put("thread_id", threadId);
        sms.put("address", address);
        sms.put("body", body);
        mApp.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        return threadId;
    }

    @Test
    public void aGroupThreadsPeoplePanelRowsShowTheMembers() {
        Device.addContact("Ann", "5551111", false);
        Device.addContact("Bob", "5552222", false);
        // getOrCreateThreadId with both addresses yields the id of the group thread, and the SMS
        // from one member puts that thread in the inbox.
        long threadId = message(Telephony.Threads.getOrCreateThreadId(mApp, new HashSet<>(Arrays.asList("5551111", "5552222"))), "5551111", "Hi all");
        Messager messager = Robolectric.buildActivity(Messager.class, new Intent(mApp, Messager.class)
                .putExtra("com.project.materialmessaging.THREAD_TO_OPEN", (int) threadId)).setup().get();
        // Three seconds of looper time let the opened thread's loads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // clickMenuItem returns true only when the activity handles the item; handling it shows
        // the people panel.
        assertTrue(shadowOf(messager).clickMenuItem(R.id.menu_conversation_mms_people));
        RecyclerView people = (RecyclerView) messager.findViewById(R.id.thread_fragment_group_contacts);
        assertEquals(2, people.getAdapter().getItemCount());
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Rows are created and bound through the adapter directly, so the test does not depend
            // on the RecyclerView having laid out children. The names are gathered in a set
            // because the order of the members is not fixed.
            RecyclerView.ViewHolder row = people.getAdapter().createViewHolder(people, 0);
            people.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob")), names);
    }

    @Test
    public void theWidgetsDarkRowsAndLoadingRowsInflate() {
        // Thread id 0 is used as it stands; the widget only needs one inbox message to make row 0.
        message(0, "5551111", "Lunch?");
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MmsWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // Loads the rows; getViewAt is only called after this.
        factory.onDataSetChanged();
        for (boolean dark : new boolean[]{true, false}) {
            // The row is rendered again after each colour change, so both the dark and the light
            // row layouts are inflated.
            Preferences.sInstance.setWidgetColor(dark);
            // apply inflates the RemoteViews into real views, with a FrameLayout as the parent, so
            // findViewById can read the bound subject.
            View row = factory.getViewAt(0).apply(mApp, new FrameLayout(mApp));
            assertEquals("Lunch?", ((TextView) row.findViewById(R.id.subject)).getText().toString());
            assertNotNull(factory.getLoadingView().apply(mApp, new FrameLayout(mApp)));
        }
    }
}
