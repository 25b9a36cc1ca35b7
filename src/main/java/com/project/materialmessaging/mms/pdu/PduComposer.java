package com.project.materialmessaging.mms.pdu;

import android.content.Context;

import com.project.materialmessaging.mms.ContentType;

import java.io.ByteArrayOutputStream;

/**
 * Writes the PDUs this client sends (M-Send.req, M-NotifyResp.ind, M-Acknowledge.ind) in the
 * binary MMS encapsulation: OMA-MMS-ENC header fields in WAP WSP encoding, then for M-Send.req
 * a WSP multipart body.
 */
public class PduComposer {
    private static final int[] SEND_REQ_FIELDS = {PduHeaders.DATE, PduHeaders.FROM, PduHeaders.TO,
            PduHeaders.CC, PduHeaders.BCC, PduHeaders.SUBJECT, PduHeaders.MESSAGE_CLASS,
            PduHeaders.EXPIRY, PduHeaders.DELIVERY_TIME, PduHeaders.PRIORITY,
            PduHeaders.SENDER_VISIBILITY, PduHeaders.DELIVERY_REPORT, PduHeaders.READ_REPORT};
    private static final int[] NOTIFYRESP_IND_FIELDS = {PduHeaders.STATUS, PduHeaders.REPORT_ALLOWED};
    private static final int[] ACKNOWLEDGE_IND_FIELDS = {PduHeaders.FROM, PduHeaders.REPORT_ALLOWED};

    private final GenericPdu mPdu;
    private ByteArrayOutputStream mOut;

    /**
     * The context is taken for callers' symmetry; part data is always held in memory here.
     */
    public PduComposer(Context context, GenericPdu pdu) {
        mPdu = pdu;
    }

    /**
     * Returns the encoded PDU, or null when its type is not one this client sends or a header its
     * type requires is missing.
     */
    public byte[] make() {
        mOut = new ByteArrayOutputStream();
        PduHeaders headers = mPdu.getPduHeaders();
        int type = mPdu.getMessageType();
        int[] fields;
        switch (type) {
            case PduHeaders.MESSAGE_TYPE_SEND_REQ:
                fields = SEND_REQ_FIELDS;
                break;
            case PduHeaders.MESSAGE_TYPE_NOTIFYRESP_IND:
                if (!headers.has(PduHeaders.STATUS)) {
                    return null;
                }
                fields = NOTIFYRESP_IND_FIELDS;
                break;
            case PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND:
                fields = ACKNOWLEDGE_IND_FIELDS;
                break;
            default:
                return null;
        }
        byte[] transactionId = headers.getTextString(PduHeaders.TRANSACTION_ID);
        if (transactionId == null) {
            return null;
        }

        // Message type, transaction id and version lead, in this order
        mOut.write(PduHeaders.MESSAGE_TYPE);
        mOut.write(type);
        mOut.write(PduHeaders.TRANSACTION_ID);
        writeText(transactionId);
        mOut.write(PduHeaders.MMS_VERSION);
        int version = headers.has(PduHeaders.MMS_VERSION)
                ? headers.getOctet(PduHeaders.MMS_VERSION) : PduHeaders.CURRENT_MMS_VERSION;
        mOut.write(0x80 | version);

        for (int field : fields) {
            // A request always names its sender, if only as "insert my address"
            if (headers.has(field) || (field == PduHeaders.FROM && type == PduHeaders.MESSAGE_TYPE_SEND_REQ)) {
                writeHeader(headers, field);
            }
        }

        if (type == PduHeaders.MESSAGE_TYPE_SEND_REQ) {
            // Content-Type is the last header; the body follows it
            mOut.write(PduHeaders.CONTENT_TYPE);
            writeContentType(new String(headers.getTextString(PduHeaders.CONTENT_TYPE)), null);
            writeBody(((SendReq) mPdu).getBody());
        }
        return mOut.toByteArray();
    }

    private void writeHeader(PduHeaders headers, int field) {
        switch (field) {
            case PduHeaders.DATE:
                mOut.write(field);
                writeLongInteger(headers.getLongInteger(field));
                break;
            case PduHeaders.FROM:
                writeFrom(headers.getEncodedStringValue(field));
                break;
            case PduHeaders.TO:
            case PduHeaders.CC:
            case PduHeaders.BCC:
                for (EncodedStringValue value : headers.getEncodedStringValues(field)) {
                    mOut.write(field);
                    writeEncodedString(toAddress(value));
                }
                break;
            case PduHeaders.SUBJECT:
                mOut.write(field);
                writeEncodedString(headers.getEncodedStringValue(field));
                break;
            case PduHeaders.MESSAGE_CLASS: {
                mOut.write(field);
                String name = new String(headers.getTextString(field));
                int index = java.util.Arrays.asList(PduHeaders.MESSAGE_CLASSES).indexOf(name);
                if (index >= 0) {
                    mOut.write(0x80 + index);
                } else {
                    writeText(name.getBytes());
                }
                break;
            }
            case PduHeaders.EXPIRY:
            case PduHeaders.DELIVERY_TIME: {
                mOut.write(field);
                ByteArrayOutputStream outer = mOut;
                mOut = new ByteArrayOutputStream();
                mOut.write(PduHeaders.VALUE_ABSOLUTE_TOKEN);
                writeLongInteger(headers.getLongInteger(field));
                writeWithValueLength(outer);
                break;
            }
            default:
                mOut.write(field);
                mOut.write(headers.getOctet(field));
        }
    }

    /**
     * From-value: value-length, then the address or the insert-address token when there is no
     * address of our own to give.
     */
    private void writeFrom(EncodedStringValue from) {
        mOut.write(PduHeaders.FROM);
        String address = from == null ? "" : from.getString();
        if (address.length() == 0 || address.equals(PduHeaders.FROM_INSERT_ADDRESS_TOKEN_STR)) {
            mOut.write(1);
            mOut.write(PduHeaders.FROM_INSERT_ADDRESS_TOKEN);
            return;
        }
        ByteArrayOutputStream outer = mOut;
        mOut = new ByteArrayOutputStream();
        mOut.write(PduHeaders.FROM_ADDRESS_PRESENT_TOKEN);
        writeEncodedString(toAddress(from));
        writeWithValueLength(outer);
    }

    /**
     * Phone numbers get the "/TYPE=PLMN" suffix of encoded addresses; e-mail addresses stay as
     * they are.
     */
    private static EncodedStringValue toAddress(EncodedStringValue value) {
        String address = value.getString();
        if (address.indexOf('@') >= 0 || address.toUpperCase(java.util.Locale.US).contains("/TYPE=")) {
            return value;
        }
        return new EncodedStringValue(address + "/TYPE=PLMN");
    }

    /**
     * Plain text-string when the text is ASCII, else value-length, charset and text.
     */
    private void writeEncodedString(EncodedStringValue value) {
        byte[] text = value.getTextString();
        int charset = value.getCharacterSet();
        boolean ascii = charset == EncodedStringValue.ANY_CHARSET || charset == EncodedStringValue.US_ASCII
                || charset == EncodedStringValue.UTF_8;
        for (byte b : text) {
            ascii &= (b & 0x80) == 0;
        }
        if (ascii) {
            writeText(text);
            return;
        }
        ByteArrayOutputStream outer = mOut;
        mOut = new ByteArrayOutputStream();
        writeInteger(charset);
        writeText(text);
        writeWithValueLength(outer);
    }

    private void writeBody(PduBody body) {
        int count = body == null ? 0 : body.getPartsNum();
        writeUintvar(count);
        for (int i = 0; i < count; i++) {
            PduPart part = body.getPart(i);
            ByteArrayOutputStream outer = mOut;
            mOut = new ByteArrayOutputStream();
            writeContentType(new String(part.getContentType()), part);
            byte[] location = part.getContentLocation() != null ? part.getContentLocation()
                    : part.getName() != null ? part.getName() : part.getFilename();
            if (location != null) {
                mOut.write(0x80 | PduParser.PART_CONTENT_LOCATION);
                writeText(location);
            }
            if (part.getContentId() != null) {
                mOut.write(0x80 | PduParser.PART_CONTENT_ID);
                mOut.write(PduParser.QUOTED_STRING);
                mOut.write(part.getContentId(), 0, part.getContentId().length);
                mOut.write(0);
            }
            byte[] partHeaders = mOut.toByteArray();
            mOut = outer;
            byte[] data = part.getData() == null ? new byte[0] : part.getData();
            writeUintvar(partHeaders.length);
            writeUintvar(data.length);
            mOut.write(partHeaders, 0, partHeaders.length);
            mOut.write(data, 0, data.length);
        }
    }

    /**
     * A well-known type as one octet, else as text; with a part's charset or name it takes the
     * general form: value-length, media type, parameters.
     */
    private void writeContentType(String type, PduPart part) {
        // Text without a charset of its own is what String.getBytes() gives on Android: UTF-8
        int charset = part == null ? 0 : part.getCharset() != 0 ? part.getCharset()
                : ContentType.isTextType(type) ? EncodedStringValue.UTF_8 : 0;
        boolean hasParameters = part != null && (charset != 0 || part.getName() != null);
        ByteArrayOutputStream outer = mOut;
        if (hasParameters) {
            mOut = new ByteArrayOutputStream();
        }
        int code = -1;
        for (int i = 0; i < PduParser.WELL_KNOWN_TYPES.length; i++) {
            if (PduParser.WELL_KNOWN_TYPES[i].equalsIgnoreCase(type)) {
                code = i;
                break;
            }
        }
        if (code >= 0) {
            mOut.write(0x80 | code);
        } else {
            writeText(type.getBytes());
        }
        if (hasParameters) {
            if (charset != 0) {
                mOut.write(0x80 | PduParser.PARAM_CHARSET);
                writeInteger(charset);
            }
            if (part.getName() != null) {
                mOut.write(0x80 | PduParser.PARAM_NAME);
                writeText(part.getName());
            }
            writeWithValueLength(outer);
        }
    }

    /**
     * Writes what was gathered in mOut to outer behind its value-length, and makes outer current.
     */
    private void writeWithValueLength(ByteArrayOutputStream outer) {
        byte[] value = mOut.toByteArray();
        mOut = outer;
        if (value.length < PduParser.LENGTH_QUOTE) {
            mOut.write(value.length);
        } else {
            mOut.write(PduParser.LENGTH_QUOTE);
            writeUintvar(value.length);
        }
        mOut.write(value, 0, value.length);
    }

    /**
     * Text-string: a quote octet before text that starts with a high octet, then a NUL.
     */
    private void writeText(byte[] text) {
        if (text.length > 0 && (text[0] & 0xFF) >= 0x80) {
            mOut.write(PduParser.QUOTE);
        }
        mOut.write(text, 0, text.length);
        mOut.write(0);
    }

    private void writeInteger(long value) {
        if (value < 0x80) {
            mOut.write((int) (0x80 | value));
        } else {
            writeLongInteger(value);
        }
    }

    private void writeLongInteger(long value) {
        int length = 1;
        while (length < 8 && (value >>> (8 * length)) != 0) {
            length++;
        }
        mOut.write(length);
        for (int i = length - 1; i >= 0; i--) {
            mOut.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private void writeUintvar(long value) {
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int b = (int) (value >>> (7 * i)) & 0x7F;
            mOut.write(i > 0 ? b | 0x80 : b);
        }
    }
}
