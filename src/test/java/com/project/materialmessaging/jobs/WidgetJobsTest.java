package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.MmsWidgetService;
import com.project.materialmessaging.R;
import com.project.materialmessaging.managers.ExecutorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The home-screen widget as the launcher runs it: the provider's update, the list service's rows,
 * the mark-all-read button, and the list told to reload when a new message arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.ReloadsShadowAppWidgetManager.class)
public class WidgetJobsTest {

    /** Robolectric's widget manager, which also keeps the lists it is told to reload, as "widget id/view id". */
    @Implements(AppWidgetManager.class)
    public static class ReloadsShadowAppWidgetManager extends ShadowAppWidgetManager {
        static final List<String> sReloaded = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int appWidgetId : appWidgetIds) {
                sReloaded.add(appWidgetId + "/" + viewId);
            }
        }
    }

    private Device mDevice;
    private Application mApp;
    private Executor mExecutor;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mExecutor = ExecutorManager.mExecutor;
        ExecutorManager.mExecutor = Runnable::run;
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }

    private void receive(String address, String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        sms.put("read", 0);
        mApp.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
    }

    private int unread() {
        Cursor cursor = mApp.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"_id"}, "read=0", null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theWidgetListsTheConversationsNewestFirstAndMarksAllRead() {
        Device.addContact("Bob", "5550002", false);
        receive("5550001", "Lunch?", 1000L);
        receive("5550002", "Call me", 2000L);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        int widgetId = widgets.createWidget(MmsWidgetProvider.class, R.layout.mms_list_widget);
        View widget = widgets.getViewFor(widgetId);

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MmsWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        View row = factory.getViewAt(0).apply(mApp, new FrameLayout(mApp));
        assertEquals("Bob", ((TextView) row.findViewById(R.id.glance_sender)).getText().toString());
        assertEquals("Call me", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.glance_unread_indicator).getVisibility());

        widget.findViewById(R.id.glance_mark_all_as_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unread());

        // A new SMS arrives as the phone delivers it: the widget's list is told to reload, and reads the new message first
        ReloadsShadowAppWidgetManager.sReloaded.clear();
        Device.deliverSms(mApp);
        assertEquals(Arrays.asList(widgetId + "/" + R.id.mms_list_view), ReloadsShadowAppWidgetManager.sReloaded);
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        row = factory.getViewAt(0).apply(mApp, new FrameLayout(mApp));
        assertEquals("How are you?", ((TextView) row.findViewById(R.id.subject)).getText().toString());
    }
}
