package com.project.materialmessaging.mms.pdu;

/**
 * M-Send.conf: the MMSC's answer to an M-Send.req.
 */
public class SendConf extends GenericPdu {

    SendConf(PduHeaders headers) {
        super(headers);
    }

    public int getResponseStatus() {
        return mPduHeaders.getOctet(PduHeaders.RESPONSE_STATUS);
    }
}
