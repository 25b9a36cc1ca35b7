/*
 * Wraps one MMS content location and its transaction settings so callers can fetch or post bytes
 * through HttpUtilsLegacy.httpConnection, passing along the proxy flag, address and port from the
 * settings on each call.
 */
package com.project.materialmessaging.mms;

import java.io.IOException;

public class HttpUtilsHelper {
    private TransactionSettings mTransactionSettings;
    private String mContentLocation;

    public HttpUtilsHelper(String contentLocation, TransactionSettings transactionSettings)
    {
        mContentLocation = contentLocation;
        mTransactionSettings = transactionSettings;
    }

    /**
     * Issues a GET with no body and returns the response body bytes, or throws InvalidResponseCode
     * when the status is neither 200 nor 302.
     */
    public byte[] get() throws HttpUtilsLegacy.InvalidResponseCode, IOException {
        return HttpUtilsLegacy.httpConnection(
                mContentLocation,
                null,
                HttpUtilsLegacy.HTTP_GET_METHOD,
                mTransactionSettings.isProxySet(),
                mTransactionSettings.getProxyAddress(),
                mTransactionSettings.getProxyPort());
    }

    /**
     * POSTs data as an MMS message body to the stored location, which is the MMSC URL when
     * Transaction builds this helper.
     */
    public byte[] send(byte[] data) throws HttpUtilsLegacy.InvalidResponseCode, IOException {
        return HttpUtilsLegacy.httpConnection(
                mContentLocation,
                data,
                HttpUtilsLegacy.HTTP_POST_METHOD,
                mTransactionSettings.isProxySet(),
                mTransactionSettings.getProxyAddress(),
                mTransactionSettings.getProxyPort());
    }
}
