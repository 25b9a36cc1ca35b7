package com.project.materialmessaging.mms.pdu;

import com.project.materialmessaging.mms.InvalidHeaderValueException;

/**
 * The headers every MMS PDU has: message type, MMS version and, where the PDU carries it, From.
 */
public class GenericPdu {
    protected final PduHeaders mPduHeaders;

    public GenericPdu() {
        mPduHeaders = new PduHeaders();
    }

    GenericPdu(PduHeaders headers) {
        mPduHeaders = headers;
    }

    PduHeaders getPduHeaders() {
        return mPduHeaders;
    }

    public int getMessageType() {
        return mPduHeaders.getOctet(PduHeaders.MESSAGE_TYPE);
    }

    public void setMessageType(int messageType) throws InvalidHeaderValueException {
        mPduHeaders.setOctet(messageType, PduHeaders.MESSAGE_TYPE);
    }

    public int getMmsVersion() {
        return mPduHeaders.getOctet(PduHeaders.MMS_VERSION);
    }

    public void setMmsVersion(int version) throws InvalidHeaderValueException {
        mPduHeaders.setOctet(version, PduHeaders.MMS_VERSION);
    }

    public EncodedStringValue getFrom() {
        return mPduHeaders.getEncodedStringValue(PduHeaders.FROM);
    }

    public void setFrom(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value, PduHeaders.FROM);
    }

    public byte[] getTransactionId() {
        return mPduHeaders.getTextString(PduHeaders.TRANSACTION_ID);
    }
}
