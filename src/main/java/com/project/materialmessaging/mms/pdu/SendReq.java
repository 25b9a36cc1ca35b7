package com.project.materialmessaging.mms.pdu;

import com.project.materialmessaging.mms.ContentType;
import com.project.materialmessaging.mms.InvalidHeaderValueException;

/**
 * M-Send.req: a message the client submits to the MMSC.
 */
public class SendReq extends MultimediaMessagePdu {

    /**
     * A new request: MMS 1.2, a fresh transaction id and a multipart/mixed body (the app sends
     * no SMIL).
     */
    public SendReq() {
        super();
        try {
            setMessageType(PduHeaders.MESSAGE_TYPE_SEND_REQ);
            setMmsVersion(PduHeaders.CURRENT_MMS_VERSION);
        } catch (InvalidHeaderValueException e) {
            throw new IllegalStateException(e);
        }
        mPduHeaders.setTextString(("T" + Long.toHexString(System.currentTimeMillis())).getBytes(),
                PduHeaders.TRANSACTION_ID);
        mPduHeaders.setTextString(ContentType.MULTIPART_MIXED.getBytes(), PduHeaders.CONTENT_TYPE);
    }

    SendReq(PduHeaders headers, PduBody body) {
        super(headers, body);
    }

    /**
     * The size the app counts for its own routing; it is stored with the message, not sent.
     */
    public long getMessageSize() {
        return mPduHeaders.getLongInteger(PduHeaders.MESSAGE_SIZE);
    }

    public void setMessageSize(long messageSize) {
        mPduHeaders.setLongInteger(messageSize, PduHeaders.MESSAGE_SIZE);
    }
}
