/*
 * Parses a binary MMS PDU from a byte array into a GenericPdu subclass chosen by its message type.
 * parse() resets one read cursor and reads header fields into a PduHeaders up to Content-Type. It
 * then checks the headers that the type requires, and for send and retrieve types it continues
 * from the same cursor to read the body into PduParts. Reads go through peek(), which throws
 * IllegalArgumentException past the end, and the length checks throw the same exception, so short
 * or malformed input unwinds to parse() and becomes null. The cursor is an instance field, so one
 * instance must not run two parses at once.
 */
package com.project.materialmessaging.mms.pdu;

import com.project.materialmessaging.mms.ContentType;
import com.project.materialmessaging.mms.InvalidHeaderValueException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reads a binary MMS PDU (OMA-MMS-ENC headers over WAP WSP encoding, with a WSP multipart body).
 * A PDU that is cut short, malformed, of a type this client does not handle or without the
 * headers its type requires is refused: parse() returns null.
 */
public class PduParser {

    /**
     * WSP well-known content types (WAP-230-WSP Appendix A), indexed by their assigned number.
     */
    static final String[] WELL_KNOWN_TYPES = {
            "*/*", "text/*", "text/html", "text/plain", "text/x-hdml", "text/x-ttml",
            "text/x-vCalendar", "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript",
            "text/vnd.wap.wta-event", "multipart/*", "multipart/mixed", "multipart/form-data",
            "multipart/byterantes", "multipart/alternative", "application/*",
            "application/java-vm", "application/x-www-form-urlencoded", "application/x-hdmlc",
            "application/vnd.wap.wmlc", "application/vnd.wap.wmlscriptc",
            "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
            "application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate",
            "application/x-x509-ca-cert", "application/x-x509-user-cert", "image/*", "image/gif",
            "image/jpeg", "image/tiff", "image/png", "image/vnd.wap.wbmp",
            "application/vnd.wap.multipart.*", "application/vnd.wap.multipart.mixed",
            "application/vnd.wap.multipart.form-data", "application/vnd.wap.multipart.byteranges",
            "application/vnd.wap.multipart.alternative", "application/xml", "text/xml",
            "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
            "application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
            "application/vnd.wap.sic", "text/vnd.wap.sl", "application/vnd.wap.slc",
            "text/vnd.wap.co", "application/vnd.wap.coc", "application/vnd.wap.multipart.related",
            "application/vnd.wap.sia", "text/vnd.wap.connectivity-xml",
            "application/vnd.wap.connectivity-wbxml", "application/pkcs7-mime",
            "application/vnd.wap.hashed-certificate", "application/vnd.wap.signed-certificate",
            "application/vnd.wap.cert-response", "application/xhtml+xml", "application/wml+xml",
            "text/css", "application/vnd.wap.mms-message"};

    // WSP well-known parameters and part header fields (without the high bit)
    static final int PARAM_CHARSET = 0x01;
    /**
     * These codes are compared with values from readInteger, which already drops the high bit, so
     * a wire octet 0x85 equals PARAM_NAME.
     */
    static final int PARAM_NAME = 0x05;
    static final int PARAM_FILENAME = 0x06;
    static final int PARAM_NAME_V14 = 0x17;
    static final int PARAM_FILENAME_V14 = 0x18;
    static final int PART_CONTENT_LOCATION = 0x0E;
    static final int PART_CONTENT_DISPOSITION = 0x2E;
    static final int PART_CONTENT_ID = 0x40;
    static final int PART_CONTENT_DISPOSITION_V14 = 0x45;

    /**
     * readText skips either octet when it comes first: 0x7F quotes text whose first octet is 0x80
     * or higher, and 0x22 opens a quoted string.
     */
    static final int QUOTE = 0x7F;
    static final int QUOTED_STRING = 0x22;
    /**
     * A Value-length octet below 31 is the length itself, and 31 means a uintvar length follows.
     * Octets above 31 start text or tokens instead.
     */
    static final int LENGTH_QUOTE = 31;

    private final byte[] mData;
    /**
     * A single cursor shared by all read helpers; each helper leaves it just past what it
     * consumed.
     */
    private int mPos;

    public PduParser(byte[] pduDataStream) {
        mData = pduDataStream;
    }

    public GenericPdu parse() {
        // Null or empty input is refused before any reading.
        if (mData == null || mData.length == 0) {
            return null;
        }
        // Reset so the same parser can be run again over its data.
        mPos = 0;
        try {
            PduHeaders headers = parseHeaders();
            int type = headers.getOctet(PduHeaders.MESSAGE_TYPE);
            // Checked before the body is read, so a PDU missing a required header is refused
            // without parsing its parts.
            if (!hasMandatoryHeaders(headers, type)) {
                return null;
            }
            switch (type) {
                case PduHeaders.MESSAGE_TYPE_SEND_REQ:
                    // parseBody continues from where parseHeaders stopped, just after
                    // Content-Type.
                    return new SendReq(headers, parseBody(headers));
                case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                    return new RetrieveConf(headers, parseBody(headers));
                case PduHeaders.MESSAGE_TYPE_SEND_CONF:
                    return new SendConf(headers);
                case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                    return new NotificationInd(headers);
                case PduHeaders.MESSAGE_TYPE_NOTIFYRESP_IND:
                    return new NotifyRespInd(headers);
                case PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND:
                    return new AcknowledgeInd(headers);
                default:
                    return null;
            }
        } catch (IllegalArgumentException | InvalidHeaderValueException e) {
            return null;
        }
    }

    /**
     * The headers OMA-MMS-ENC makes mandatory for each type handled here.
     */
    private static boolean hasMandatoryHeaders(PduHeaders headers, int type) {
        // Every type needs the MMS version, so it is checked once before the per-type list.
        if (!headers.has(PduHeaders.MMS_VERSION)) {
            return false;
        }
        int[] required;
        switch (type) {
            case PduHeaders.MESSAGE_TYPE_SEND_REQ:
                required = new int[]{PduHeaders.TRANSACTION_ID, PduHeaders.FROM, PduHeaders.CONTENT_TYPE};
                break;
            case PduHeaders.MESSAGE_TYPE_SEND_CONF:
                required = new int[]{PduHeaders.TRANSACTION_ID, PduHeaders.RESPONSE_STATUS};
                break;
            case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                required = new int[]{PduHeaders.TRANSACTION_ID, PduHeaders.MESSAGE_CLASS,
                        PduHeaders.MESSAGE_SIZE, PduHeaders.EXPIRY, PduHeaders.CONTENT_LOCATION};
                break;
            case PduHeaders.MESSAGE_TYPE_NOTIFYRESP_IND:
                required = new int[]{PduHeaders.TRANSACTION_ID, PduHeaders.STATUS};
                break;
            case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                // Retrieve-conf is the one type here that does not require a transaction id.
                required = new int[]{PduHeaders.DATE, PduHeaders.CONTENT_TYPE};
                break;
            case PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND:
                required = new int[]{PduHeaders.TRANSACTION_ID};
                break;
            default:
                return false;
        }
        for (int field : required) {
            if (!headers.has(field)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads header fields up to Content-Type, which is last and followed by the body, or to the
     * end of the data. The message type must come first.
     */
    private PduHeaders parseHeaders() throws InvalidHeaderValueException {
        PduHeaders headers = new PduHeaders();
        // The loop then reads this same octet as the Message-Type field, so the type header is
        // always set when parsing goes on.
        if ((mData[0] & 0xFF) != PduHeaders.MESSAGE_TYPE) {
            throw new IllegalArgumentException("PDU does not start with its message type");
        }
        while (mPos < mData.length) {
            int field = readByte();
            if (field < 0x80) {
                // Application header: token-text name and text value
                mPos--;
                readText();
                readText();
                continue;
            }
            switch (field) {
                case PduHeaders.MESSAGE_TYPE:
                case PduHeaders.DELIVERY_REPORT:
                case PduHeaders.PRIORITY:
                case PduHeaders.READ_REPORT:
                case PduHeaders.REPORT_ALLOWED:
                case PduHeaders.RESPONSE_STATUS:
                case PduHeaders.SENDER_VISIBILITY:
                case PduHeaders.STATUS:
                case PduHeaders.RETRIEVE_STATUS:
                case PduHeaders.READ_STATUS:
                    // The raw octet is stored, and setOctet refuses it unless it lies in
                    // 0x80-0xFF.
                    headers.setOctet(readByte(), field);
                    break;
                case PduHeaders.MMS_VERSION:
                    // The version comes either as a short integer (0x92 is stored as 0x12, version
                    // 1.2) or as a text string, which is read and replaced by 1.0.
                    if (peek() >= 0x80) {
                        headers.setOctet(readByte() & 0x7F, field);
                    } else {
                        readText();
                        headers.setOctet(PduHeaders.MMS_VERSION_1_0, field);
                    }
                    break;
                case PduHeaders.DATE:
                case PduHeaders.MESSAGE_SIZE:
                    headers.setLongInteger(readInteger(), field);
                    break;
                case PduHeaders.CONTENT_LOCATION:
                case PduHeaders.MESSAGE_ID:
                case PduHeaders.TRANSACTION_ID:
                    headers.setTextString(readText(), field);
                    break;
                case PduHeaders.SUBJECT:
                case PduHeaders.RESPONSE_TEXT:
                case PduHeaders.RETRIEVE_TEXT:
                    headers.setEncodedStringValue(readEncodedString(), field);
                    break;
                case PduHeaders.TO:
                case PduHeaders.CC:
                case PduHeaders.BCC:
                    // Each To, Cc or Bcc occurrence is added to that field's list after any /TYPE=
                    // suffix is removed.
                    headers.appendEncodedStringValue(toAddress(readEncodedString()), field);
                    break;
                case PduHeaders.FROM: {
                    // From is length-prefixed, so after the inner reads the cursor jumps to the
                    // declared end, whatever those reads consumed.
                    int end = readValueLength();
                    // Any token other than address-present counts as insert-address, and the
                    // placeholder string is stored in place of an address.
                    EncodedStringValue from = readByte() == PduHeaders.FROM_ADDRESS_PRESENT_TOKEN
                            ? toAddress(readEncodedString())
                            : new EncodedStringValue(PduHeaders.FROM_INSERT_ADDRESS_TOKEN_STR);
                    headers.setEncodedStringValue(from, field);
                    mPos = end;
                    break;
                }
                case PduHeaders.EXPIRY:
                case PduHeaders.DELIVERY_TIME: {
                    int end = readValueLength();
                    // Any token other than relative counts as absolute. Example: a relative 3600
                    // read at epoch second 1000000 is stored as 1003600, while an absolute value
                    // is stored as given.
                    boolean relative = readByte() == PduHeaders.VALUE_RELATIVE_TOKEN;
                    long seconds = readInteger();
                    headers.setLongInteger(relative ? System.currentTimeMillis() / 1000 + seconds : seconds, field);
                    mPos = end;
                    break;
                }
                case PduHeaders.MESSAGE_CLASS: {
                    // Tokens 0x80-0x83 index the class names (0x81 gives advertisement), and any
                    // higher token falls back to personal. An octet below 0x80 starts a text class
                    // name.
                    int index = peek() - 0x80;
                    if (index >= 0) {
                        mPos++;
                        String name = index < PduHeaders.MESSAGE_CLASSES.length
                                ? PduHeaders.MESSAGE_CLASSES[index] : "personal";
                        headers.setTextString(name.getBytes(), field);
                    } else {
                        headers.setTextString(readText(), field);
                    }
                    break;
                }
                case PduHeaders.CONTENT_TYPE:
                    // Content-Type is the last header, so the method returns with the cursor on
                    // the first body byte. Passing a null part means its parameters are read but
                    // not kept.
                    headers.setTextString(parseContentType(null, mData.length).getBytes(), field);
                    return headers;
                default:
                    skipValue();
            }
        }
        // Reached when the data ends without a Content-Type; a PDU can then pass the later check
        // only if its type does not require Content-Type.
        return headers;
    }

    /**
     * A multipart body becomes its parts; any other body becomes one part of the PDU's type.
     */
    private PduBody parseBody(PduHeaders headers) {
        PduBody body = new PduBody();
        // Both body-carrying types require Content-Type, so it is present here.
        String contentType = new String(headers.getTextString(PduHeaders.CONTENT_TYPE));
        if (!ContentType.isMultipart(contentType)) {
            PduPart part = new PduPart();
            part.setContentType(contentType.getBytes());
            // All remaining bytes of the PDU become the data of the single part.
            part.setData(Arrays.copyOfRange(mData, mPos, mData.length));
            body.addPart(part);
            return body;
        }
        // Multipart layout: a uintvar part count, then for each part a uintvar headers length, a
        // uintvar data length, the content type and part headers, and the data.
        long count = readUintvar();
        for (long i = 0; i < count; i++) {
            int headersLength = checkedLength(readUintvar());
            int dataLength = checkedLength(readUintvar());
            int headersEnd = mPos + headersLength;
            // The lengths are checked together here. Example: with 100 bytes left, headers 30 and
            // data 80 each pass checkedLength but fail this check.
            if (headersEnd + dataLength > mData.length) {
                throw new IllegalArgumentException("Part is longer than the PDU");
            }
            PduPart part = new PduPart();
            // The content type comes first in the part headers and must end by headersEnd.
            part.setContentType(parseContentType(part, headersEnd).getBytes());
            parsePartHeaders(part, headersEnd);
            mPos = headersEnd;
            part.setData(Arrays.copyOfRange(mData, mPos, mPos + dataLength));
            mPos += dataLength;
            body.addPart(part);
        }
        return body;
    }

    private void parsePartHeaders(PduPart part, int end) {
        while (mPos < end) {
            int field = readByte();
            // Only text-named Content-ID and Content-Location are kept, matched without regard to
            // case; any other text-named header is read and dropped.
            if (field < 0x80) {
                mPos--;
                String name = new String(readText());
                byte[] value = readText();
                if (name.equalsIgnoreCase("Content-ID")) {
                    part.setContentId(value);
                } else if (name.equalsIgnoreCase("Content-Location")) {
                    part.setContentLocation(value);
                }
                continue;
            }
            // Codes are compared without the high bit, so 0x8E and 0xC0 match the location and id
            // codes.
            switch (field & 0x7F) {
                case PART_CONTENT_LOCATION:
                    part.setContentLocation(readText());
                    break;
                case PART_CONTENT_ID:
                    part.setContentId(readText());
                    break;
                case PART_CONTENT_DISPOSITION:
                case PART_CONTENT_DISPOSITION_V14: {
                    int dispositionEnd = readValueLength();
                    // The disposition type, whether token or text, is skipped, and only its name,
                    // filename and charset parameters reach the part. The cursor then moves to the
                    // end given by the length.
                    if (mPos < dispositionEnd) {
                        if (peek() >= 0x80) {
                            mPos++;
                        } else {
                            readText();
                        }
                    }
                    parseParameters(part, dispositionEnd);
                    mPos = dispositionEnd;
                    break;
                }
                default:
                    skipValue();
            }
        }
        // A field whose value crosses end means the declared headers length did not match the
        // headers.
        if (mPos > end) {
            throw new IllegalArgumentException("Part headers overrun");
        }
    }

    /**
     * Reads a Content-type-value; the charset, name and filename parameters go to the part when
     * one is given.
     */
    private String parseContentType(PduPart part, int limit) {
        // A first octet above 31 is a bare media type with no parameters; otherwise a Value-length
        // wraps the type together with its parameters.
        int first = peek();
        String type;
        if (first > LENGTH_QUOTE) {
            type = readMediaType();
        } else {
            int end = readValueLength();
            type = readMediaType();
            parseParameters(part, end);
            mPos = end;
        }
        // limit is headersEnd for a part and the PDU length for the message header, so a type that
        // runs into the part data is refused.
        if (mPos > limit) {
            throw new IllegalArgumentException("Content type overrun");
        }
        return type;
    }

    private String readMediaType() {
        int first = peek();
        // An integer form (a short integer with the high bit, or a long-integer length of 0-30) is
        // a well-known type index. For example, 0x83 gives index 3, text/plain, and an index past
        // the table gives application/octet-stream.
        if (first >= 0x80 || first <= 30) {
            int code = (int) readInteger();
            return code < WELL_KNOWN_TYPES.length ? WELL_KNOWN_TYPES[code] : "application/octet-stream";
        }
        return new String(readText());
    }

    private void parseParameters(PduPart part, int end) {
        while (mPos < end) {
            int first = peek();
            String name = null;
            int code = -1;
            // The same integer-or-text test as readMediaType: integers are well-known parameter
            // codes, and text names are lowercased before matching.
            if (first >= 0x80 || first <= 30) {
                code = (int) readInteger();
            } else {
                name = new String(readText()).toLowerCase(Locale.US);
            }
            if (code == PARAM_CHARSET || "charset".equals(name)) {
                int value = peek();
                // An integer charset is taken as its MIBenum number directly; a text charset is
                // turned into one by name.
                int charset = value >= 0x80 || value <= 30
                        ? (int) readInteger() : EncodedStringValue.mibEnumOf(new String(readText()));
                if (part != null) {
                    part.setCharset(charset);
                }
            } else if (code == PARAM_NAME || code == PARAM_NAME_V14 || "name".equals(name)) {
                byte[] value = readTextValue();
                if (part != null) {
                    part.setName(value);
                }
            } else if (code == PARAM_FILENAME || code == PARAM_FILENAME_V14 || "filename".equals(name)) {
                byte[] value = readTextValue();
                if (part != null) {
                    part.setFilename(value);
                }
            } else {
                // Unknown parameters have their value skipped according to its first octet.
                skipValue();
            }
        }
    }

    private EncodedStringValue readEncodedString() {
        // Above 31 is plain text with no charset. Otherwise a Value-length frames a charset
        // integer followed by the text, and the cursor moves to that end.
        if (peek() > LENGTH_QUOTE) {
            return new EncodedStringValue(EncodedStringValue.ANY_CHARSET, readText());
        }
        int end = readValueLength();
        int charset = (int) readInteger();
        byte[] text = readText();
        mPos = end;
        return new EncodedStringValue(charset, text);
    }

    /**
     * Drops the "/TYPE=PLMN" style suffix that encoded addresses carry.
     */
    private static EncodedStringValue toAddress(EncodedStringValue value) {
        String address = value.getString();
        // The search ignores case, so 12345/type=plmn becomes 12345, and a value without the
        // suffix is returned unchanged.
        int typeIndex = address.toUpperCase(Locale.US).indexOf("/TYPE=");
        return typeIndex < 0 ? value : new EncodedStringValue(address.substring(0, typeIndex));
    }

    private int peek() {
        // This is the one bounds check for every read; running off the end always surfaces as
        // IllegalArgumentException, which parse() turns into null.
        if (mPos >= mData.length) {
            throw new IllegalArgumentException("PDU is cut short");
        }
        return mData[mPos] & 0xFF;
    }

    private int readByte() {
        int value = peek();
        mPos++;
        return value;
    }

    /**
     * Text-string or Quoted-string: an optional quote octet, then octets up to a NUL.
     */
    private byte[] readText() {
        int first = peek();
        // At most one leading quote octet is dropped. The text runs up to a NUL, which is consumed
        // but not returned, and a missing NUL ends in the cut-short exception.
        if (first == QUOTE || first == QUOTED_STRING) {
            mPos++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = readByte()) != 0) {
            out.write(b);
        }
        return out.toByteArray();
    }

    private byte[] readTextValue() {
        if (peek() == 0) {
            mPos++;
            return new byte[0];
        }
        return readText();
    }

    /**
     * Short-integer (one octet with the high bit) or Long-integer (length then big-endian octets).
     */
    private long readInteger() {
        int first = readByte();
        if (first >= 0x80) {
            // A short integer keeps its low seven bits; for example, 0x85 gives 5.
            return first & 0x7F;
        }
        // Lengths up to 8 octets keep the value within 64 bits; for example, 02 01 00 gives 256.
        if (first > 8) {
            throw new IllegalArgumentException("Bad integer length " + first);
        }
        long value = 0;
        for (int i = 0; i < first; i++) {
            value = (value << 8) | readByte();
        }
        return value;
    }

    private long readUintvar() {
        long value = 0;
        // Each octet carries seven bits, with the high bit set on every octet but the last. For
        // example, 0x81 0x00 gives 128, and more than five octets is refused.
        for (int i = 0; i < 5; i++) {
            int b = readByte();
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("Uintvar too long");
    }

    /**
     * Reads a Value-length and returns where the value ends.
     */
    private int readValueLength() {
        int first = readByte();
        long length;
        // For example, 0x05 gives an end five bytes past this octet, while 0x1F followed by
        // uintvar 0x81 0x00 gives an end 128 bytes past those octets.
        if (first < LENGTH_QUOTE) {
            length = first;
        } else if (first == LENGTH_QUOTE) {
            length = readUintvar();
        } else {
            throw new IllegalArgumentException("Bad value length " + first);
        }
        // The length is measured from the cursor after the length octets, so the returned end
        // never passes the end of the data.
        return mPos + checkedLength(length);
    }

    private int checkedLength(long length) {
        // Checking against the remaining bytes also bounds the long before the int cast, so an
        // oversized uintvar cannot wrap.
        if (length > mData.length - mPos) {
            throw new IllegalArgumentException("Length past the end of the PDU");
        }
        return (int) length;
    }

    /**
     * Skips a value of a field this client does not use, by its first octet's WSP form.
     */
    private void skipValue() {
        int first = peek();
        // A Value-length form jumps over the counted bytes, and a text form is read through its
        // NUL. An octet of 0x80 or more is a one-octet short integer or token.
        if (first <= LENGTH_QUOTE) {
            mPos = readValueLength();
        } else if (first < 0x80) {
            readText();
        } else {
            mPos++;
        }
    }
}
