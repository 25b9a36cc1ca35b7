/*
 * Stores a composed SendReq in the Outbox through PduPersister, using the app's content resolver,
 * with a Device started before each test and stopped after it. The stored message is then read
 * back three ways: the message row's thread, box and type columns, the text column of its
 * text/plain part, and PduPersister.load rebuilding the PDU. Last, move files the message under
 * Sent.
 */
package com.project.materialmessaging.mms.pdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.project.materialmessaging.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PduPersisterTest {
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
    public void outgoingMessageIsStoredLoadedAndMovedToSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue("+15550002222"));
        req.setFrom(new EncodedStringValue("+15550001111"));
        req.setDate(1500000000L);
        // The size is set explicitly so that load can be checked to return the same 7.
        req.setMessageSize(7);
        PduBody body = new PduBody();
        PduPart image = new PduPart();
        image.setContentType("image/png".getBytes());
        image.setName("image.png".getBytes());
        image.setData(new byte[]{1, 2, 3});
        body.addPart(image);
        PduPart words = new PduPart();
        words.setContentType("text/plain".getBytes());
        words.setData("Hi ✓".getBytes(StandardCharsets.UTF_8));
        body.addPart(words);
        req.setBody(body);

        PduPersister persister = PduPersister.getPduPersister(app);
        // persist returns the Uri of the new row, which every later query, load and move
        // addresses.
        Uri uri = persister.persist(req, Telephony.Mms.Outbox.CONTENT_URI, true, true, null);

        Cursor row = app.getContentResolver().query(uri, new String[]{"thread_id", "msg_box", "m_type"}, null, null, null);
        row.moveToFirst();
        // The row's thread is the one for the single To address, the same id getOrCreateThreadId
        // gives for that number.
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "+15550002222"), row.getLong(0));
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, row.getInt(1));
        assertEquals(PduHeaders.MESSAGE_TYPE_SEND_REQ, row.getInt(2));
        row.close();
        // The thread view reads a text part's words from the text column
        Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + uri.getLastPathSegment() + "/part"),
                new String[]{"text"}, "ct='text/plain'", null, null);
        parts.moveToFirst();
        assertEquals("Hi ✓", parts.getString(0));
        parts.close();

        SendReq loaded = (SendReq) persister.load(uri);
        assertArrayEquals(req.getTransactionId(), loaded.getTransactionId());
        assertEquals("+15550001111", loaded.getFrom().getString());
        assertEquals("+15550002222", loaded.getTo()[0].getString());
        assertEquals(1500000000L, loaded.getDate());
        assertEquals(7, loaded.getMessageSize());
        assertEquals(2, loaded.getBody().getPartsNum());
        // new String uses the platform charset, which is enough for this ASCII content type; the
        // text part below decodes UTF-8 explicitly because of its non-ASCII check mark.
        assertEquals("image/png", new String(loaded.getBody().getPart(0).getContentType()));
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.getBody().getPart(0).getData());
        assertEquals("Hi ✓", new String(loaded.getBody().getPart(1).getData(), StandardCharsets.UTF_8));

        // move returns a Uri for the moved row, and that Uri is queried to see msg_box now set to
        // Sent.
        Uri sent = persister.move(uri, Telephony.Mms.Sent.CONTENT_URI);
        row = app.getContentResolver().query(sent, new String[]{"msg_box"}, null, null, null);
        row.moveToFirst();
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, row.getInt(0));
        row.close();
    }
}
