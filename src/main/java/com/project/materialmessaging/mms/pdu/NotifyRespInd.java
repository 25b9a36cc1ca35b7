package com.project.materialmessaging.mms.pdu;

import com.project.materialmessaging.mms.InvalidHeaderValueException;

/**
 * M-NotifyResp.ind: the client's answer to an M-Notification.ind, with the retrieval status.
 */
public class NotifyRespInd extends GenericPdu {

    public NotifyRespInd(int mmsVersion, byte[] transactionId, int status)
            throws InvalidHeaderValueException {
        super();
        setMessageType(PduHeaders.MESSAGE_TYPE_NOTIFYRESP_IND);
        setMmsVersion(mmsVersion);
        mPduHeaders.setTextString(transactionId, PduHeaders.TRANSACTION_ID);
        mPduHeaders.setOctet(status, PduHeaders.STATUS);
    }

    NotifyRespInd(PduHeaders headers) {
        super(headers);
    }

    public int getStatus() {
        return mPduHeaders.getOctet(PduHeaders.STATUS);
    }
}
