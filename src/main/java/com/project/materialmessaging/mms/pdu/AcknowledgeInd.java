package com.project.materialmessaging.mms.pdu;

import com.project.materialmessaging.mms.InvalidHeaderValueException;

/**
 * M-Acknowledge.ind: confirms to the MMSC that an M-Retrieve.conf arrived.
 */
public class AcknowledgeInd extends GenericPdu {

    public AcknowledgeInd(int mmsVersion, byte[] transactionId) throws InvalidHeaderValueException {
        super();
        setMessageType(PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND);
        setMmsVersion(mmsVersion);
        mPduHeaders.setTextString(transactionId, PduHeaders.TRANSACTION_ID);
    }

    AcknowledgeInd(PduHeaders headers) {
        super(headers);
    }
}
