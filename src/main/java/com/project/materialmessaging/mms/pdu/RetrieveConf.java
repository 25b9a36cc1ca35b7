package com.project.materialmessaging.mms.pdu;

/**
 * M-Retrieve.conf: a message downloaded from the MMSC.
 */
public class RetrieveConf extends MultimediaMessagePdu {

    RetrieveConf(PduHeaders headers, PduBody body) {
        super(headers, body);
    }

    public EncodedStringValue[] getCc() {
        return mPduHeaders.getEncodedStringValues(PduHeaders.CC);
    }
}
