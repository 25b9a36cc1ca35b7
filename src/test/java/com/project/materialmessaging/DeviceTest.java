package com.project.materialmessaging;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTest {
    private Device mDevice;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
    }

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void receivedSmsShowsAsAnUnreadThreadWithItsSnippet() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues sms = new ContentValues();
        sms.put("address", "+1 555-123-4567");
        sms.put("body", "Hello there");
        resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, sms);

        Cursor threads = resolver.query(Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(),
                new String[]{"_id", "snippet", "message_count", "read"}, "message_count > 0", null, "date DESC");
        assertEquals(1, threads.getCount());
        threads.moveToFirst();
        assertEquals("Hello there", threads.getString(1));
        assertEquals(1, threads.getInt(2));
        assertEquals(0, threads.getInt(3));
        // the same number written otherwise finds the same thread
        assertEquals(threads.getLong(0), Telephony.Threads.getOrCreateThreadId(app, "5551234567"));

        Cursor messages = resolver.query(Telephony.Threads.CONTENT_URI.buildUpon().appendPath(threads.getString(0)).build(),
                new String[]{"transport_type", "_id", "body", "date", "msg_box", "date"}, null, null, null);
        messages.moveToFirst();
        assertEquals("sms", messages.getString(0));
        assertEquals("Hello there", messages.getString(2));
        threads.close();
        messages.close();
    }
}
