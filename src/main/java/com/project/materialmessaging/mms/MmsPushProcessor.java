/*
 * Drives an incoming MMS PDU through download and acknowledgement. parseGenericPdu asks
 * MmsChannelHelper for an MMS network for a notification or a retrieved message, and first
 * persists and announces a retrieved message through PartsProcessor. When the channel is ready,
 * onProceedWithMmsTransaction works on a background executor. For a notification it reports
 * deferred, downloads the content location, replaces mGenericPdu with the parsed result, reports
 * retrieved and re-enters parseGenericPdu. A retrieved message gets an acknowledgement. Failures
 * request the channel again a minute later, with mExecutionAttempts capping the retries.
 */
package com.project.materialmessaging.mms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.classes.FailedTempMmsDownloadException;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.pdu.GenericPdu;
import com.project.materialmessaging.mms.pdu.NotificationInd;
import com.project.materialmessaging.mms.pdu.PduHeaders;
import com.project.materialmessaging.mms.pdu.PduParser;
import com.project.materialmessaging.mms.pdu.RetrieveConf;
import com.project.materialmessaging.utils.MmsChannelHelper;
import com.project.materialmessaging.utils.MmsChannelHelper.MmsChannelHelperCallback;
import com.splunk.mint.Mint;

public class MmsPushProcessor implements MmsChannelHelperCallback {

    GenericPdu mGenericPdu;
    Context mContext;
    MmsChannelHelper mMmsChannelHelper;

    /**
     * Bound to the main looper, so the delayed retry requests run on the UI thread whichever
     * worker thread failed.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public MmsPushProcessor(Context context, GenericPdu pdu)
    {
        mContext = context;
        mGenericPdu = pdu;
        mMmsChannelHelper = new MmsChannelHelper(this);
    }

    public void run() {
        parseGenericPdu();
    }

    /**
     * Message types other than these two are ignored. For a retrieve-conf the parts are processed
     * synchronously before the channel request is made.
     */
    final void parseGenericPdu()
    {
        if (mGenericPdu == null)
            return;

        switch (mGenericPdu.getMessageType())
        {
            case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
            case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                if (mGenericPdu.getMessageType() == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF)
                    PartsProcessor.processRegularPduAttachments(mContext, (RetrieveConf) mGenericPdu);

                mMmsChannelHelper.requestMmsChannel();

                break;
        }
    }

    /**
     * Counts failed attempts across callbacks and is not reset after a success. Once it reaches
     * 30, the catch block stops rescheduling.
     */
    int mExecutionAttempts = 0;

    @Override
    public void onProceedWithMmsTransaction(final Network network, final ConnectivityManager.NetworkCallback networkCallback) {
        // The transaction does blocking HTTP, so it runs on the MMS push executor instead of the
        // callback thread.
        ExecutorManager.mMmsPushThread.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    MaterialMessagingApp.getWakeLock();

                    // Binds the process to the MMS network so the HTTP calls below use it; the
                    // finally block unbinds it again.
                    setProcessDefaultNetwork(network);

                    TransactionSettings transactionSettings = MaterialMessagingApp.getTransactionSettings();

                    switch (mGenericPdu.getMessageType())
                    {
                        case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                            NotificationInd notificationInd = (NotificationInd) mGenericPdu;

                            // The decoded content location is used both as the download URL and in
                            // the notify responses.
                            String contentLocationStr = new String(notificationInd.getContentLocation(), "UTF-8");

                            // Deferred status is reported before the download starts, and
                            // retrieved status only after a PDU parses.
                            mMmsChannelHelper.sendNotifyRespInd(mContext, notificationInd, PduHeaders.STATUS_DEFERRED,
                                    transactionSettings, contentLocationStr);

                            HttpUtilsHelper httpUtilsHelper = new HttpUtilsHelper(contentLocationStr, transactionSettings);

                            byte[] response = httpUtilsHelper.get();

                            GenericPdu retrieved = new PduParser(response).parse();

                            // An unparsable body counts as a failure and goes through the retry
                            // path, which downloads the notification again.
                            if (retrieved == null)
                                throw new FailedTempMmsDownloadException("Failed temp mms download");

                            // When the download is a retrieve-conf, re-entering parseGenericPdu
                            // persists it and requests the channel again. That second callback
                            // then takes the RETRIEVE_CONF branch and sends the acknowledgement.
                            mGenericPdu = retrieved;

                            mMmsChannelHelper.sendNotifyRespInd(mContext, notificationInd, PduHeaders.STATUS_RETRIEVED,
                                    transactionSettings, contentLocationStr);

                            parseGenericPdu();

                            break;

                        case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:

                            mMmsChannelHelper.sendAcknowledgeInd(mContext, (RetrieveConf) mGenericPdu, transactionSettings);

                            break;

                        default:

                            // Types without a branch are only logged and are not retried.
                            Mint.logException(new Exception("Unknown Mms Type: " + mGenericPdu.getMessageType()));
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    Mint.logException(e);

                    // Trace: the first failure sees 0, increments it to 1 and schedules a retry.
                    // The thirtieth failure sees 29 and schedules retry 30. The thirty-first
                    // failure sees 30 and returns, so there are at most 30 retries.
                    if (mExecutionAttempts >= 30)
                        return;

                    mExecutionAttempts++;

                    // Retry in a minute
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMmsChannelHelper.requestMmsChannel();
                        }
                    }, 60000);

                } finally
                {
                    // The finally block runs on every path, including the early return in the
                    // catch. The wake lock, the default network binding and the network callback
                    // are therefore released each time.
                    MaterialMessagingApp.releaseWakeLock();
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    unregisterNetworkCallback(networkCallback);
                }
            }
        });
    }

    /**
     * A null network leaves the process binding unchanged.
     */
    final void setProcessDefaultNetwork(Network network)
    {
        if (network != null)
            ConnectivityManager.setProcessDefaultNetwork(network);
    }

    /**
     * A null callback is skipped, since there is nothing to unregister.
     */
    final void unregisterNetworkCallback(ConnectivityManager.NetworkCallback networkCallback)
    {
        if (networkCallback != null)
            MaterialMessagingApp.getConnectivityManager().unregisterNetworkCallback(networkCallback);
    }
}
