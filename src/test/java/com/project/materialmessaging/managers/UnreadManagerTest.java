package com.project.materialmessaging.managers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnreadManagerTest {

    /**
     * Conversations table that applies the query's selection, as the telephony provider does.
     */
    public static class ThreadsProvider extends ContentProvider {
        SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, read INTEGER, message_count INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return mDb.query("threads", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, Long.toString(mDb.insert("threads", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void countsOnlyUnreadConversations() {
        ThreadsProvider provider = Robolectric.setupContentProvider(ThreadsProvider.class, "mms-sms");
        Uri conversations = Uri.parse("content://mms-sms/conversations");
        provider.insert(conversations, thread(0));
        provider.insert(conversations, thread(1));
        provider.insert(conversations, thread(0));

        assertEquals(2, UnreadManager.sInstance.updateUnread(RuntimeEnvironment.getApplication()));
    }

    private static ContentValues thread(int read) {
        ContentValues values = new ContentValues();
        values.put("read", read);
        values.put("message_count", 1);
        return values;
    }
}
