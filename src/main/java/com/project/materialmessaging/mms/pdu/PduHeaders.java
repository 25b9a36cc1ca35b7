/*
 * Holds the header fields of one MMS PDU in a single map from field code to value. The Java type
 * of each value depends on which accessor pair wrote it: Integer for octets, Long for long
 * integers, byte[] for text strings, EncodedStringValue for encoded strings, and an ArrayList of
 * EncodedStringValue for repeatable address fields. Each getter casts whatever is stored, so a
 * field must be read through the same kind of accessor that wrote it, or a ClassCastException
 * follows. PduParser fills it while reading a PDU and then checks required fields through has().
 */
package com.project.materialmessaging.mms.pdu;

import com.project.materialmessaging.mms.InvalidHeaderValueException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The header fields of one MMS PDU (OMA-MMS-ENC), keyed by their binary field codes.
 */
public class PduHeaders {
    // Header field codes
    public static final int BCC = 0x81;
    public static final int CC = 0x82;
    public static final int CONTENT_LOCATION = 0x83;
    public static final int CONTENT_TYPE = 0x84;
    public static final int DATE = 0x85;
    public static final int DELIVERY_REPORT = 0x86;
    public static final int DELIVERY_TIME = 0x87;
    public static final int EXPIRY = 0x88;
    public static final int FROM = 0x89;
    public static final int MESSAGE_CLASS = 0x8A;
    public static final int MESSAGE_ID = 0x8B;
    public static final int MESSAGE_TYPE = 0x8C;
    public static final int MMS_VERSION = 0x8D;
    public static final int MESSAGE_SIZE = 0x8E;
    public static final int PRIORITY = 0x8F;
    public static final int READ_REPORT = 0x90;
    public static final int REPORT_ALLOWED = 0x91;
    public static final int RESPONSE_STATUS = 0x92;
    public static final int RESPONSE_TEXT = 0x93;
    public static final int SENDER_VISIBILITY = 0x94;
    public static final int STATUS = 0x95;
    public static final int SUBJECT = 0x96;
    public static final int TO = 0x97;
    public static final int TRANSACTION_ID = 0x98;
    public static final int RETRIEVE_STATUS = 0x99;
    public static final int RETRIEVE_TEXT = 0x9A;
    public static final int READ_STATUS = 0x9B;

    // X-Mms-Message-Type values
    public static final int MESSAGE_TYPE_SEND_REQ = 0x80;
    public static final int MESSAGE_TYPE_SEND_CONF = 0x81;
    public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
    public static final int MESSAGE_TYPE_NOTIFYRESP_IND = 0x83;
    public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;
    public static final int MESSAGE_TYPE_ACKNOWLEDGE_IND = 0x85;

    // X-Mms-MMS-Version: major version in bits 4-6, minor in bits 0-3
    public static final int MMS_VERSION_1_0 = 0x10;
    public static final int MMS_VERSION_1_2 = 0x12;
    public static final int CURRENT_MMS_VERSION = MMS_VERSION_1_2;

    // X-Mms-Status values
    public static final int STATUS_EXPIRED = 0x80;
    public static final int STATUS_RETRIEVED = 0x81;
    public static final int STATUS_REJECTED = 0x82;
    public static final int STATUS_DEFERRED = 0x83;
    public static final int STATUS_UNRECOGNIZED = 0x84;

    // X-Mms-Response-Status values
    public static final int RESPONSE_STATUS_OK = 0x80;

    // Yes-no values
    public static final int VALUE_YES = 0x80;
    public static final int VALUE_NO = 0x81;

    // Tokens of From, Expiry and Delivery-Time values
    public static final int FROM_ADDRESS_PRESENT_TOKEN = 0x80;
    public static final int FROM_INSERT_ADDRESS_TOKEN = 0x81;
    /**
     * When a From value carries the insert-address token instead of an address, the parser stores
     * this string as the sender.
     */
    public static final String FROM_INSERT_ADDRESS_TOKEN_STR = "insert-address-token";
    /**
     * These reuse the From token octets but appear in Expiry and Delivery-Time values, where the
     * parser turns a relative count of seconds into absolute epoch seconds.
     */
    public static final int VALUE_ABSOLUTE_TOKEN = 0x80;
    public static final int VALUE_RELATIVE_TOKEN = 0x81;

    // X-Mms-Message-Class well-known values, in token order from 0x80
    public static final String[] MESSAGE_CLASSES = {"personal", "advertisement", "informational", "auto"};

    /**
     * One entry per field code, so setting a single-valued field again replaces its earlier value.
     */
    private final HashMap<Integer, Object> mHeaderMap = new HashMap<>();

    /**
     * Returns 0 when the field is absent; callers that must tell absence apart use has().
     */
    public int getOctet(int field) {
        Integer value = (Integer) mHeaderMap.get(field);
        return value == null ? 0 : value;
    }

    /**
     * Octet values are written as short integers, so only 0x80-0xFF fits (the MMS version is kept
     * without its high bit).
     */
    public void setOctet(int value, int field) throws InvalidHeaderValueException {
        // Example: version 1.2 arrives as 0x12, is checked as 0x92 and passes, while 0x12 for any
        // other field fails. The value is stored as given, not in its encoded form.
        int encoded = field == MMS_VERSION ? value | 0x80 : value;
        if (encoded < 0x80 || encoded > 0xFF) {
            throw new InvalidHeaderValueException("Invalid octet value " + value + " for field " + field);
        }
        mHeaderMap.put(field, value);
    }

    /**
     * -1 marks an absent field.
     */
    public long getLongInteger(int field) {
        Long value = (Long) mHeaderMap.get(field);
        return value == null ? -1 : value;
    }

    /**
     * No range check, unlike setOctet.
     */
    public void setLongInteger(long value, int field) {
        mHeaderMap.put(field, value);
    }

    /**
     * Null when the field is absent.
     */
    public byte[] getTextString(int field) {
        return (byte[]) mHeaderMap.get(field);
    }

    /**
     * A null value is ignored rather than stored, so an absent field stays absent and an earlier
     * value is kept.
     */
    public void setTextString(byte[] value, int field) {
        if (value != null) {
            mHeaderMap.put(field, value);
        }
    }

    public EncodedStringValue getEncodedStringValue(int field) {
        return (EncodedStringValue) mHeaderMap.get(field);
    }

    /**
     * As with text strings, null leaves the field unchanged.
     */
    public void setEncodedStringValue(EncodedStringValue value, int field) {
        if (value != null) {
            mHeaderMap.put(field, value);
        }
    }

    /**
     * Address fields (To, Cc, Bcc) may repeat; null when the field is absent.
     */
    @SuppressWarnings("unchecked")
    public EncodedStringValue[] getEncodedStringValues(int field) {
        // The list is copied into a new array, so changes to the returned array do not reach the
        // stored list.
        ArrayList<EncodedStringValue> list = (ArrayList<EncodedStringValue>) mHeaderMap.get(field);
        return list == null ? null : list.toArray(new EncodedStringValue[list.size()]);
    }

    @SuppressWarnings("unchecked")
    public void appendEncodedStringValue(EncodedStringValue value, int field) {
        // The list is created on the first append, which makes the field present. Later appends
        // keep arrival order, so two To headers give a two-element array.
        ArrayList<EncodedStringValue> list = (ArrayList<EncodedStringValue>) mHeaderMap.get(field);
        if (list == null) {
            list = new ArrayList<>();
            mHeaderMap.put(field, list);
        }
        list.add(value);
    }

    /**
     * True for a value of any stored kind; PduParser uses it for the mandatory-header checks.
     */
    public boolean has(int field) {
        return mHeaderMap.containsKey(field);
    }
}
