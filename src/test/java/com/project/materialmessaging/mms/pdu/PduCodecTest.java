/*
 * Checks PduComposer and PduParser against each other and against hand-built octet strings in the
 * MMS encapsulation format. The pdu and valueLength helpers assemble raw PDUs from header codes,
 * NUL-terminated text and nested values, and NOTIFICATION is shared by the reading test and the
 * truncation case. Outgoing types (SendReq, NotifyRespInd, AcknowledgeInd) are composed with make
 * and parsed back. Received types (NotificationInd, RetrieveConf, SendConf) are parsed straight
 * from bytes, and malformed input must make parse return null.
 */
package com.project.materialmessaging.mms.pdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.project.materialmessaging.mms.ContentType;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PduCodecTest {

    /** Octets from ints, raw byte arrays, and Strings (written as UTF-8 text with its NUL). */
    private static byte[] pdu(Object... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : items) {
            if (item instanceof Integer) {
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each int here
                // must be a single octet from 0 to 255; a length such as 300 written this way
                // would come out as 44.
                out.write((Integer) item);
            } else if (item instanceof byte[]) {
                out.write((byte[]) item, 0, ((byte[]) item).length);
            } else {
                byte[] text = ((String) item).getBytes(StandardCharsets.UTF_8);
                out.write(text, 0, text.length);
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    /** A value-length followed by the value. */
    private static byte[] valueLength(Object... items) {
        // The length goes out as one octet through pdu, which the format reads as a short-length
        // only for 0 to 30; valueLength(0x81, 0x01, 0x3C) gives 0x03 0x81 0x01 0x3C.
        byte[] value = pdu(items);
        return pdu(value.length, value);
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void sendReqComposedAsTheAppBuildsItParsesBack() {
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue("+15550002222"));
        req.addTo(new EncodedStringValue("friend@example.com"));
        req.setDate(1500000000L);
        req.setFrom(new EncodedStringValue("+15550001111"));
        PduBody body = new PduBody();
        PduPart image = new PduPart();
        image.setName("slide.jpg".getBytes());
        image.setContentType("image/jpeg".getBytes());
        // 300 octets is more than a one-octet uintvar (up to 127) can hold, so the composer must
        // write this part's data length in two octets.
        byte[] jpeg = new byte[300];
        Arrays.fill(jpeg, (byte) 0xD8);
        image.setData(jpeg);
        body.addPart(image);
        PduPart words = new PduPart();
        words.setName("text_0.txt".getBytes());
        words.setContentType("text/plain".getBytes());
        words.setData("Hé ✓".getBytes(StandardCharsets.UTF_8));
        body.addPart(words);
        req.setBody(body);

        byte[] bytes = new PduComposer(null, req).make();
        // The leading headers come in the order the encapsulation requires
        assertEquals(0x8C, bytes[0] & 0xFF);
        assertEquals(0x80, bytes[1] & 0xFF);
        assertEquals(0x98, bytes[2] & 0xFF);

        SendReq parsed = (SendReq) new PduParser(bytes).parse();
        // The test never sets a transaction id, so this compares whatever req reports with what
        // was written into the PDU.
        assertArrayEquals(req.getTransactionId(), parsed.getTransactionId());
        assertEquals(PduHeaders.CURRENT_MMS_VERSION, parsed.getMmsVersion());
        assertEquals(1500000000L, parsed.getDate());
        assertEquals("+15550001111", parsed.getFrom().getString());
        assertEquals("+15550002222", parsed.getTo()[0].getString());
        assertEquals("friend@example.com", parsed.getTo()[1].getString());
        assertEquals(2, parsed.getBody().getPartsNum());
        PduPart first = parsed.getBody().getPart(0);
        assertEquals("image/jpeg", text(first.getContentType()));
        assertEquals("slide.jpg", text(first.getName()));
        // Only the name was set on this part, yet the parsed part also carries it as its content
        // location.
        assertEquals("slide.jpg", text(first.getContentLocation()));
        assertArrayEquals(jpeg, first.getData());
        assertEquals("Hé ✓", text(parsed.getBody().getPart(1).getData()));
        // No charset was set on this part, and it still parses back as EncodedStringValue.UTF_8.
        assertEquals(EncodedStringValue.UTF_8, parsed.getBody().getPart(1).getCharset());

        // Without a number of our own the MMSC is asked to insert the sender
        req.setFrom(new EncodedStringValue(""));
        parsed = (SendReq) new PduParser(new PduComposer(null, req).make()).parse();
        assertEquals(PduHeaders.FROM_INSERT_ADDRESS_TOKEN_STR, parsed.getFrom().getString());
    }

    @Test
    public void notifyRespAndAcknowledgeComposeAndParseBack() throws Exception {
        NotifyRespInd resp = new NotifyRespInd(PduHeaders.CURRENT_MMS_VERSION, "T42".getBytes(), PduHeaders.STATUS_DEFERRED);
        NotifyRespInd parsedResp = (NotifyRespInd) new PduParser(new PduComposer(null, resp).make()).parse();
        assertEquals("T42", text(parsedResp.getTransactionId()));
        assertEquals(PduHeaders.STATUS_DEFERRED, parsedResp.getStatus());

        AcknowledgeInd ack = new AcknowledgeInd(PduHeaders.CURRENT_MMS_VERSION, "T43".getBytes());
        ack.setFrom(new EncodedStringValue("+15550001111"));
        GenericPdu parsedAck = new PduParser(new PduComposer(null, ack).make()).parse();
        assertEquals(PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND, parsedAck.getMessageType());
        assertEquals("T43", text(parsedAck.getTransactionId()));
        assertEquals("+15550001111", parsedAck.getFrom().getString());
    }

    /**
     * Headers in order: message type m-notification-ind, transaction id T2, version 1.2, message
     * class personal, message size as the two-octet long integer 0x0100 = 256, and expiry as
     * value-length 3 holding the relative token 0x81 and the one-octet long integer 0x3C = 60
     * seconds. The content location comes last.
     */
    private static final byte[] NOTIFICATION = pdu(0x8C, 0x82, 0x98, "T2", 0x8D, 0x92, 0x8A, 0x80,
            0x8E, 0x02, 0x01, 0x00, 0x88, valueLength(0x81, 0x01, 0x3C), 0x83, "http://mmsc.example/m1");

    @Test
    public void receivedPdusAreRead() {
        NotificationInd ind = (NotificationInd) new PduParser(NOTIFICATION).parse();
        assertEquals("http://mmsc.example/m1", text(ind.getContentLocation()));
        assertEquals("T2", text(ind.getTransactionId()));
        assertEquals(256, ind.getMessageSize());
        // A relative expiry is kept as an absolute time
        assertTrue(ind.getExpiry() >= System.currentTimeMillis() / 1000 + 59);

        byte[] subject = "héllo".getBytes(StandardCharsets.UTF_8);
        // text part: general content type with charset, Content-ID and Content-Location
        byte[] textHeaders = pdu(valueLength(0x83, 0x81, 0xEA), 0xC0, 0x22, "<text0>", 0x8E, "text0.txt");
        // textHeaders is a general content type (value-length, 0x83 text/plain, 0x81 charset
        // parameter, 0xEA = 106 for UTF-8), then a Content-ID header 0xC0 whose value starts with
        // the quote octet 0x22, then a Content-Location header 0x8E. Its length and the data
        // length go into the part entry as one-octet uintvars.
        byte[] textData = "Hi ✓".getBytes(StandardCharsets.UTF_8);
        // Date 0x85 is the four-octet long integer 0x5F000000, From carries the address-present
        // token 0x80, and Subject is an encoded string with charset 0xEA. Content type 0xB3 is
        // multipart/related with type (0x89) and start (0x8A) parameters. The body begins with the
        // part count 0x02, and the second part has the single header octet 0x9E for image/jpeg and
        // three data octets. The asserts below show the /TYPE=PLMN suffix gone from each address.
        byte[] retrieveConf = pdu(0x8C, 0x84, 0x98, "T1", 0x8D, 0x92, 0x85, 0x04, 0x5F, 0, 0, 0,
                0x89, valueLength(0x80, "+15550001111/TYPE=PLMN"),
                0x97, "+15550002222/TYPE=PLMN", 0x82, "+15550003333/TYPE=PLMN",
                0x96, valueLength(0xEA, subject, 0),
                0x84, valueLength(0xB3, 0x89, ContentType.APP_SMIL, 0x8A, "<smil>"),
                0x02, textHeaders.length, textData.length, textHeaders, textData,
                // image part: well-known content type
                0x01, 0x03, 0x9E, 0xFF, 0xD8, 0xFF);
        RetrieveConf conf = (RetrieveConf) new PduParser(retrieveConf).parse();
        assertEquals(0x5F000000L, conf.getDate());
        assertEquals("+15550001111", conf.getFrom().getString());
        assertEquals("+15550002222", conf.getTo()[0].getString());
        assertEquals("+15550003333", conf.getCc()[0].getString());
        assertEquals("héllo", conf.getSubject().getString());
        assertEquals(2, conf.getBody().getPartsNum());
        PduPart words = conf.getBody().getPart(0);
        assertEquals("text/plain", text(words.getContentType()));
        assertEquals(EncodedStringValue.UTF_8, words.getCharset());
        assertEquals("<text0>", text(words.getContentId()));
        assertEquals("text0.txt", text(words.getContentLocation()));
        assertEquals("Hi ✓", text(words.getData()));
        assertEquals("image/jpeg", text(conf.getBody().getPart(1).getContentType()));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, conf.getBody().getPart(1).getData());

        // 0x81 is m-send-conf, 0x92 the response-status header with 0x80 for OK, and 0x8B the
        // message id.
        SendConf sendConf = (SendConf) new PduParser(pdu(0x8C, 0x81, 0x98, "T3", 0x8D, 0x92, 0x92, 0x80, 0x8B, "id1")).parse();
        assertEquals(PduHeaders.RESPONSE_STATUS_OK, sendConf.getResponseStatus());
    }

    @Test
    public void badPdusAreRefused() {
        // Each case must give null rather than throw. The cut-short case drops the last 5 octets,
        // which lie inside the content location, so that text loses its terminating NUL. In the
        // last case the part entry declares one header octet and 0x7F = 127 data octets, but the
        // PDU ends right after the header octet 0x83.
        assertNull(new PduParser(null).parse());
        // cut short inside the content location
        assertNull(new PduParser(Arrays.copyOf(NOTIFICATION, NOTIFICATION.length - 5)).parse());
        // message type not first
        assertNull(new PduParser(pdu(0x98, "T2", 0x8C, 0x82)).parse());
        // notification without its content location
        assertNull(new PduParser(pdu(0x8C, 0x82, 0x98, "T2", 0x8D, 0x92, 0x8A, 0x80, 0x8E, 0x01, 0x10,
                0x88, valueLength(0x81, 0x01, 0x3C))).parse());
        // a type this client does not take (M-Delivery.ind)
        assertNull(new PduParser(pdu(0x8C, 0x86, 0x8D, 0x92, 0x8B, "id1", 0x97, "+1555", 0x85, 0x01, 0x01, 0x95, 0x81)).parse());
        // a part longer than the PDU
        assertNull(new PduParser(pdu(0x8C, 0x84, 0x8D, 0x92, 0x85, 0x01, 0x01, 0x84, 0xA3, 0x01, 0x01, 0x7F, 0x83)).parse());
    }
}
