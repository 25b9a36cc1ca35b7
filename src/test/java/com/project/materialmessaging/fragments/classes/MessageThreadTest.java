/*
 * Checks two things about MessageThread on a plain Application, so the app's own startup does not
 * run: how a thread is matched and refreshed from a newer reading, and that a thread survives a
 * Parcel round trip.
 */
package com.project.materialmessaging.fragments.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;

import com.project.materialmessaging.classes.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageThreadTest {

    /**
     * Builds an existing thread with only id, snippet and date set; all other fields keep their
     * defaults.
     */
    private static MessageThread thread(int id, String snippet, long date) {
        MessageThread thread = new MessageThread();
        thread.type = MessageThread.Type.EXISTING_THREAD;
        thread.id = id;
        thread.snippet = snippet;
        thread.date = date;
        return thread;
    }

    /** The conversation list diff finds a thread in a newer reading by id and takes its row. */
    @Test
    public void newerReadingOfAThreadMatchesByIdAndUpdatesIt() {
        MessageThread old = thread(5, "old", 1000);
        MessageThread newer = thread(5, "new", 2000);
        ArrayList<MessageThread> newThreads = new ArrayList<>(Arrays.asList(thread(7, "other", 3000), newer));

        // indexOf finds old at index 1 even though its snippet and date differ from newer's, so
        // equality is decided by id.
        assertEquals(1, newThreads.indexOf(old));
        assertTrue(old.needsUpdate(newer));
        old.update(newer);
        assertEquals("new", old.snippet);
        assertEquals(2000, old.date);
        // Once update has copied the newer fields, the two threads no longer differ.
        assertFalse(old.needsUpdate(newer));
        assertFalse(new ArrayList<>(Arrays.asList(thread(7, "x", 0))).contains(old));
    }

    /** The thread screen keeps its thread across re-creation through its saved state. */
    @Test
    public void threadComesBackFromSavedStateWithItsRecipient() {
        MessageThread thread = thread(9, "hi", 1000);
        thread.name = "Ann";
        // The number is stored formatted; getSmsPhoneNumber must return it with the spaces and
        // hyphens removed, as "+15551234567".
        thread.contacts.add(new Contact("+1 555-123-4567"));
        thread.sendToUri = Uri.parse("content://media/1");
        thread.prescrollToMessage = 42;

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(thread, 0);
        // Rewinds to the start, since writing left the position at the end.
        parcel.setDataPosition(0);
        MessageThread restored = parcel.readParcelable(MessageThread.class.getClassLoader());

        assertTrue(restored.isExistingThread());
        assertEquals(9, restored.id);
        assertEquals("Ann", restored.name);
        assertEquals(thread.sendToUri, restored.sendToUri);
        assertEquals(42, restored.prescrollToMessage);
        // A single contact makes the thread not a group.
        assertFalse(restored.isGroup());
        assertEquals("+15551234567", restored.getSmsPhoneNumber());
    }
}
