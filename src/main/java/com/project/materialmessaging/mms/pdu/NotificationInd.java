package com.project.materialmessaging.mms.pdu;

/**
 * M-Notification.ind: tells the client that a message waits at the MMSC and where to fetch it.
 */
public class NotificationInd extends GenericPdu {

    NotificationInd(PduHeaders headers) {
        super(headers);
    }

    public byte[] getContentLocation() {
        return mPduHeaders.getTextString(PduHeaders.CONTENT_LOCATION);
    }

    public long getMessageSize() {
        return mPduHeaders.getLongInteger(PduHeaders.MESSAGE_SIZE);
    }

    /**
     * Absolute expiry in seconds since the epoch.
     */
    public long getExpiry() {
        return mPduHeaders.getLongInteger(PduHeaders.EXPIRY);
    }
}
