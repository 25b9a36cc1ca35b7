/*
 * Round-trips a DraftsManager.Draft through ParcelableUtil.marshall to a byte array and back
 * through unmarshall with Draft.CREATOR, then checks each value given to the constructor. The two
 * Uri arguments read back as strings in rawUri and uriOfNewMessageDraft.
 */
package com.project.materialmessaging.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.managers.DraftsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelableUtilTest {

    @Test
    public void draftSurvivesMarshallingToBytes() {
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(new Contact("555-0100"));
        DraftsManager.Draft draft = new DraftsManager.Draft("See you at 8", new byte[]{1, 2, 3}, "image/png",
                Uri.parse("content://media/external/images/1"), true, Uri.parse("content://sms/draft/7"), contacts);

        byte[] bytes = ParcelableUtil.marshall(draft);
        DraftsManager.Draft restored = ParcelableUtil.unmarshall(bytes, DraftsManager.Draft.CREATOR);

        assertEquals("See you at 8", restored.message);
        assertArrayEquals(new byte[]{1, 2, 3}, restored.attachment);
        assertEquals("image/png", restored.mime);
        assertEquals("content://media/external/images/1", restored.rawUri);
        assertTrue(restored.isDraftNewMessage);
        assertEquals("content://sms/draft/7", restored.uriOfNewMessageDraft);
        assertEquals(1, restored.contacts.size());
        // The number given as 555-0100 reads back as 5550100 without its dash; the element is cast
        // to Contact so that getNumber can be called.
        assertEquals("5550100", ((Contact) restored.contacts.get(0)).getNumber());
    }
}
