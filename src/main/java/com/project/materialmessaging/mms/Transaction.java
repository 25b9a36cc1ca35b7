package com.project.materialmessaging.mms;

import android.content.Context;
import android.net.Uri;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.mms.pdu.GenericPdu;
import com.project.materialmessaging.mms.pdu.SendReq;

import java.io.IOException;

/**
 * The Transaction class is responsible for sending data to the network.
 */
public abstract class Transaction {

    protected Context mContext;
    protected Uri mSendRequestUri;

    protected SendReq mPdu;

    public TransactionSettings mTransactionSettings;

    public Transaction(Context context, Uri uri, GenericPdu pdu)
    {
        mContext = context;
        mSendRequestUri = uri;
        mPdu = (SendReq) pdu;
        // Settings are taken once, when the transaction is built.
        mTransactionSettings = MaterialMessagingApp.getTransactionSettings();
    }

    public abstract void run();

    /**
     * Runs synchronously on the caller's thread.
     */
    public void execute()
    {
        run();
    }

    /**
     * Two transactions are equal when they share a request URI; hashCode is not overridden to
     * match.
     */
    @Override
    public boolean equals(Object object) {
        Transaction other = (Transaction)object;

        return mSendRequestUri.equals(other.mSendRequestUri);
    }

    /**
     * Send a M-Send.req message and retrieve the ack.
     *
     * @param pdu the Pdu to send.
     * @return A pdu returned from the network.
     * @throws IOException
     * @throws HttpUtilsLegacy.InvalidResponseCode
     * @throws MmsException
     */
    protected byte[] sendPdu(byte[] pdu) throws HttpUtilsLegacy.InvalidResponseCode, MmsException, IOException {
        return sendPdu(pdu, mTransactionSettings.getMmscUrl());
    }

    /**
     * Send a M-Send.req to specific MMSC and retrieve the ack.
     *
     * @param pdu the Pdu to send.
     * @param mmsc the mmsc to send to.
     * @return A pdu returned from the network.
     * @throws IOException
     * @throws HttpUtilsLegacy.InvalidResponseCode
     * @throws MmsException
     */
    protected byte[] sendPdu(byte[] pdu, String mmsc)
            throws HttpUtilsLegacy.InvalidResponseCode, MmsException, IOException {

        // A null PDU throws a plain MmsException before any network call.
        if (pdu == null) {
            throw new MmsException();
        }

        HttpUtilsHelper  httpUtilsHelper = new HttpUtilsHelper(mmsc, mTransactionSettings);
        byte[] response = httpUtilsHelper.send(pdu);

        return response;
    }
}
