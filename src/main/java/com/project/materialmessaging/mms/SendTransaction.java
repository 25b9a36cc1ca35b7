/*
 * Sends a stored outgoing MMS to the MMSC and records the result. run stamps the date and sender,
 * composes the PDU, posts it through Transaction.sendPdu and parses the reply. Only a SendConf
 * with status OK moves the message to the sent box and clears the thread's failure flag and
 * notification. Any exception marks the row failed, flags the thread and notifies the user. Both
 * outcomes rewrite MESSAGE_BOX, refresh the widget and post a ThreadUpdate one second later.
 */
package com.project.materialmessaging.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.fragments.classes.ThreadUpdate;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.mms.pdu.EncodedStringValue;
import com.project.materialmessaging.mms.pdu.GenericPdu;
import com.project.materialmessaging.mms.pdu.PduComposer;
import com.project.materialmessaging.mms.pdu.PduHeaders;
import com.project.materialmessaging.mms.pdu.PduParser;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.SendConf;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;

/**
 * The SendTransaction class is used for sending an MM to the MMSC.
 */
public class SendTransaction extends Transaction {

    /**
     * Runs the delayed ThreadUpdate posts on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keys the failure preference, the notifications and the ThreadUpdate events for this
     * message's conversation.
     */
    int mThreadId;

    public SendTransaction(Context context, Uri uri,
            GenericPdu sendReq, int threadId) {
        super(context, uri, sendReq);

        mThreadId = threadId;
    }

    /**
     * Writes MESSAGE_BOX_FAILED into the row at mSendRequestUri.
     */
    private void setMessageBoxFailed() {
        ContentValues values = new ContentValues();
        values.put(Telephony.BaseMmsColumns.MESSAGE_BOX, Telephony.BaseMmsColumns.MESSAGE_BOX_FAILED);
        SqliteWrapper.update(mContext, mContext.getContentResolver(),
                mSendRequestUri, values, null, null);
        MmsWidgetProvider.notifyDatasetChanged(mContext);

        // The ThreadUpdate event goes out 1000 ms after the database write.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ThreadUpdate(mThreadId));
            }
        }, 1000);
    }

    /**
     * Writes the sent box value into the same row at mSendRequestUri.
     */
    private void setMessageBoxSent()
    {
        ContentValues values = new ContentValues();
        values.put(Telephony.BaseMmsColumns.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_SENT);
        SqliteWrapper.update(mContext, mContext.getContentResolver(),
                mSendRequestUri, values, null, null);
        MmsWidgetProvider.notifyDatasetChanged(mContext);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ThreadUpdate(mThreadId));
            }
        }, 1000);
    }

    /**
     * Two transactions are equal when they point at the same stored message URI.
     */
    @Override
    public boolean equals(Object o) {
        SendTransaction sendTransaction = (SendTransaction) o;

        return mSendRequestUri.equals(sendTransaction.mSendRequestUri);
    }

    @Override
    public void run() {
        try {
            // Update the date
            mPdu.setDate(System.currentTimeMillis() / 1000);

            // The app's own number is set as the From address before composing.
            String rawTelephoneNumber = MaterialMessagingApp.getTelephoneNumber();

            mPdu.setFrom(new EncodedStringValue(rawTelephoneNumber));

            // Any failure here, or a confirmation without status Ok, skips the move to the sent box
            // and runs the failure branch.
            GenericPdu sendConf = new PduParser(sendPdu(new PduComposer(mContext, mPdu).make())).parse();
            // A reply of another PDU type, a null parse or any status other than OK is all treated
            // as failure.
            if (!(sendConf instanceof SendConf) || ((SendConf) sendConf).getResponseStatus() != PduHeaders.RESPONSE_STATUS_OK)
                throw new MmsException("MMS sent, error");

            // Move to the sent box
            PduPersister.getPduPersister(mContext).move(mSendRequestUri, Telephony.Mms.Sent.CONTENT_URI);

            // Update that the message managed to send
            Preferences.sInstance.setHasFailedMessages(mThreadId, false);

            // Update to the box
            setMessageBoxSent();

            // Clear failed notification
            NotificationManager.sInstance.clearFailedNotification(mThreadId);

            // Tells listeners the conversation changed, then shows a sent notice.
            EventBus.getDefault().post(new NotifyConversationUpdated());
            EventBus.getDefault().post(new LocalNotification(mContext.getString(R.string.snappy_message_sent)));

        } catch (Exception e) {

            // Only a timeout gets this extra notice. Every exception type then goes through the
            // same failure steps.
            if (e instanceof SocketTimeoutException)
                EventBus.getDefault().post(new LocalNotification(mContext.getString(R.string.snappy_message_sending_timeout)));

            // Marks the thread as having failed messages; the success path clears this flag.
            Preferences.sInstance.setHasFailedMessages(mThreadId, true);
            EventBus.getDefault().post(new NotifyConversationUpdated());

            // Attach FAIL flag to message
            setMessageBoxFailed();

            // Notify User of failed attempt
            NotificationManager.sInstance.notifyThreadHasFailedMessages(mThreadId);
        }
    }
}
