/*
 * Collects MMS messages waiting in the outbox or failed box and sends them once an MMS network
 * channel is available. onStartCommand queues retrievePendingTransactions on
 * ExecutorManager.mMmsSenderThread. That method turns each matching row into a SendTransaction in
 * mProcessing and then asks MmsChannelHelper for the channel. The helper reports back through
 * onProceedWithMmsTransaction, which queues a task on the same executor. The task binds the
 * process to the given network, drains the queue, undoes the binding, unregisters the callback and
 * stops the service. onCreate must run first, because it creates the helper and persister that
 * both steps use.
 */
package com.project.materialmessaging;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony.Mms;

import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.SendTransaction;
import com.project.materialmessaging.mms.Transaction;
import com.project.materialmessaging.mms.pdu.GenericPdu;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.SendReq;
import com.project.materialmessaging.utils.MmsChannelHelper;

import java.util.LinkedList;

public class MmsSenderService extends Service implements MmsChannelHelper.MmsChannelHelperCallback {

    /**
     * Queue of SendTransaction; filled by retrievePendingTransactions and drained by
     * onProceedWithMmsTransaction, both running on ExecutorManager.mMmsSenderThread.
     */
    final LinkedList<SendTransaction> mProcessing = new LinkedList<>();
    /**
     * Created in onCreate with this service as its callback, so requestMmsChannel eventually leads
     * to onProceedWithMmsTransaction.
     */
    private MmsChannelHelper mMmsChannelHelper;
    private PduPersister mPduPersister;

    /**
     * Closes the cursor only if there is one and it is still open, so the finally block can call
     * it after a failed or null query.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Loads the stored PDU for the message URI and wraps it with its thread id. Only SendReq PDUs
     * are queued. Duplicates are detected through SendTransaction's equals, so the same message
     * found twice is sent once.
     */
    private void processTransaction(Uri uri, int threadId) {
        try {
            GenericPdu pdu = mPduPersister.load(uri);
            SendTransaction sendTransaction = new SendTransaction(this, uri, pdu, threadId);

            // Don't add the transaction if it's already in the queue,
            // or if it's the wrong type of pdu (not a SendReq).
            if (!mProcessing.contains(sendTransaction) && pdu instanceof SendReq) {
                mProcessing.add(sendTransaction);
            }
        } catch (Exception e) {
            // A PDU that fails to load is skipped, and the caller's loop goes on with the next
            // row.
            e.printStackTrace();
        }
    }

    /**
     * This method retrieves a list of _id's of all MMS messages in outbox or failed and tries to send it.
     */
    final void retrievePendingTransactions() {
        Cursor outboxCursor = null;

        try {
            // Selects the id and thread id of every MMS whose box is outbox or failed, binding the
            // two box constants to the two placeholders.
            outboxCursor = getContentResolver().query(
                    Mms.CONTENT_URI,
                    new String[]{Mms._ID, Mms.THREAD_ID},
                    Mms.MESSAGE_BOX + "=?" + " OR " + Mms.MESSAGE_BOX + "=?",
                    new String[]{Integer.toString(Mms.MESSAGE_BOX_OUTBOX),
                                 Integer.toString(Mms.MESSAGE_BOX_FAILED)},
                    null);

            // A null cursor skips the loop, but the channel is still requested below, even with an
            // empty queue.
            while (outboxCursor != null && outboxCursor.moveToNext()) {
                int messageId = outboxCursor.getInt(outboxCursor.getColumnIndex(Mms._ID));
                int threadId = outboxCursor.getInt(outboxCursor.getColumnIndex(Mms.THREAD_ID));

                // Builds the per-message URI; for example, id 42 gives the MMS content URI with
                // "/42" appended.
                Uri uri = ContentUris.withAppendedId(Mms.CONTENT_URI, messageId);

                processTransaction(uri, threadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor never outlives this call.
            closeCursor(outboxCursor);
        }

        // Request the channel now that everything is ready
        mMmsChannelHelper.requestMmsChannel();
    }

    /**
     * Binding the process to the MMS network routes the transactions' traffic over it; a null
     * network leaves the current default in place.
     */
    final void setProcessDefaultNetwork(Network network) {
        if (network != null) ConnectivityManager.setProcessDefaultNetwork(network);
    }

    /**
     * Guards against a null callback so cleanup can run even when the helper supplied none.
     */
    final void unregisterNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        if (networkCallback != null)
            MaterialMessagingApp.getConnectivityManager().unregisterNetworkCallback(networkCallback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initiate the channel helper
        mMmsChannelHelper = new MmsChannelHelper(this);

        // Initiate the pdu persister
        mPduPersister = PduPersister.getPduPersister(this);
    }

    @Override
    public void onProceedWithMmsTransaction(final Network network, final ConnectivityManager.NetworkCallback networkCallback) {
        // Runs on the same executor that fills mProcessing, so draining begins only after the
        // queueing task submitted earlier has been handed to it.
        ExecutorManager.mMmsSenderThread.execute(new Runnable() {
            @Override
            public void run() {
                // Keeps the device awake while the queued sends run.
                MaterialMessagingApp.getWakeLock();

                // Set the default network to use
                setProcessDefaultNetwork(network);

                // Send all pending messages now that the channel is available
                while (mProcessing.size() > 0) {
                    // poll removes the head, so each transaction is tried once per channel grant.
                    Transaction currentTransaction = mProcessing.poll();

                    try {
                        // A failed send is logged and the loop moves on. The message stays in the
                        // provider and is picked up again on the next start, because the query
                        // includes the failed box.
                        currentTransaction.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Released only after the whole queue is empty.
                MaterialMessagingApp.releaseWakeLock();

                // Set default network to null
                ConnectivityManager.setProcessDefaultNetwork(null);

                // Unregister network callback
                unregisterNetworkCallback(networkCallback);

                // Stops the service after the batch; a later start triggers a fresh query.
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The provider query is moved off the main thread onto the MMS sender executor.
        ExecutorManager.mMmsSenderThread.execute(new Runnable() {
            @Override
            public void run() {
                retrievePendingTransactions();
            }
        });

        // Not sticky: if the process is killed, the service is not restarted on its own, and
        // unsent messages wait in the provider until the next start.
        return START_NOT_STICKY;
    }
}
