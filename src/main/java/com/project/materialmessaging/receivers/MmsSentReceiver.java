/*
 * Handles the broadcast that reports how an MMS send ended, doing the work on the shared executor
 * rather than in onReceive itself. A RESULT_OK is trusted only after the returned
 * send-confirmation PDU parses as a SendConf whose response status is OK. Then the message is
 * moved to the sent folder, the thread's failed flag and failed notification are cleared, and
 * update events are posted. An invalid-APN or HTTP-failure code restarts MmsSenderService instead.
 * Any other code, and any exception, goes through processMmsFailedToSend. The temp send file is
 * deleted in the finally block whatever the outcome.
 */
package com.project.materialmessaging.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.project.materialmessaging.MmsSenderService;
import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.fragments.classes.ThreadUpdate;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.mms.MmsException;
import com.project.materialmessaging.mms.pdu.GenericPdu;
import com.project.materialmessaging.mms.pdu.PduHeaders;
import com.project.materialmessaging.mms.pdu.PduParser;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.SendConf;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;
import com.project.materialmessaging.utils.Preferences;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Broadcast receiver for recieving callbacks when a mms is sent
 */
public class MmsSentReceiver extends BroadcastReceiver {

    /**
     * Static handler bound to the main looper, shared by both box-update methods, so their delayed
     * ThreadUpdate events are posted from the main thread even though the callers run on the
     * executor.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static final String INTENT_FILTER = "com.project.materialmessaging.MMS_SENT_RECEIVER";
    /**
     * Extra keys the sending side must put on the broadcast intent: MMS_URI is read back as a
     * Parcelable Uri, TEMP_SEND_FILE as a Serializable File, and the two ids as ints.
     */
    public static final String THREAD_ID = "THREAD_ID";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String MMS_URI = "MMS_URI";
    public static final String TEMP_SEND_FILE = "TEMP_SEND_FILE";

    /**
     * Marks a send as failed. It sets the thread's failed flag first and notifies conversation
     * listeners, then writes the failed box on the message row and finally raises the thread's
     * failed-messages notification.
     */
    public static void processMmsFailedToSend(Context context, Uri messageUri, int messageId, int threadId) {
        Preferences.sInstance.setHasFailedMessages(threadId, true);
        EventBus.getDefault().post(new NotifyConversationUpdated());
        setMessageBoxFailed(context, messageUri, threadId);
        NotificationManager.sInstance.notifyThreadHasFailedMessages(threadId);
    }

    private static void setMessageBoxFailed(Context context, Uri messageUri, final int threadId) {
        final ContentValues values = new ContentValues();
        // Only the message-box column is written. With a null selection, the update applies to
        // whatever row messageUri addresses.
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
        SqliteWrapper.update(context, context.getContentResolver(),
                messageUri, values, null, null);

        MmsWidgetProvider.notifyDatasetChanged(context);


        // The ThreadUpdate goes out through the main-looper handler 1000 ms later rather than
        // inline, so subscribers receive it on the main thread after this method has returned.
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ThreadUpdate(threadId));
            }
        }, 1000);
    }

    /**
     * Sent-box counterpart of setMessageBoxFailed, with the same widget refresh and delayed
     * ThreadUpdate. It is package-private and is called from onReceive only after the PDU has been
     * moved.
     */
    static void setMessageBoxSent(Context context, Uri messageUri, final int threadId) {
        final ContentValues values = new ContentValues();
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_SENT);
        SqliteWrapper.update(context, context.getContentResolver(),
                messageUri, values, null, null);

        MmsWidgetProvider.notifyDatasetChanged(context);

        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ThreadUpdate(threadId));
            }
        }, 1000);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri messageUri = intent.getParcelableExtra(MMS_URI);
                // Missing ids default to 0 and are passed on without any check.
                int messageId = intent.getIntExtra(MESSAGE_ID, 0);
                int threadId = intent.getIntExtra(THREAD_ID, 0);
                File tempFile = (File)intent.getSerializableExtra(TEMP_SEND_FILE);
                try {
                    // For the sent intent of an SmsManager MMS send, the broadcast result code is
                    // RESULT_OK or one of SmsManager's MMS_ERROR_* codes.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // EXTRA_MMS_DATA holds the raw send-confirmation PDU returned for the
                            // send. A null buffer counts as a failure even though the result code
                            // was OK.
                            final byte[] sendConfBuffer = intent.getByteArrayExtra(SmsManager.EXTRA_MMS_DATA);
                            if (sendConfBuffer == null) {
                                throw new MmsException("MMS sent, empty response");
                            }
                            final GenericPdu sendConf = new PduParser(sendConfBuffer).parse();
                            // The parser can return null or a different PDU type. Only a SendConf
                            // carries the response status checked next.
                            if (sendConf == null || !(sendConf instanceof SendConf)) {
                                throw new MmsException("MMS sent, invalid response");
                            }
                            // Any status other than RESPONSE_STATUS_OK becomes an exception whose
                            // message holds the numeric status. It lands in the catch, so the
                            // message is marked failed rather than sent.
                            if (((SendConf) sendConf).getResponseStatus() != PduHeaders.RESPONSE_STATUS_OK) {
                                throw new MmsException("MMS sent, error=" + ((SendConf) sendConf).getResponseStatus());
                            }
                            // The move to the Sent content URI happens before the failed flag is
                            // cleared and before the box column is written.
                            PduPersister.getPduPersister(context).move(messageUri, Telephony.Mms.Sent.CONTENT_URI);
                            Preferences.sInstance.setHasFailedMessages(threadId, false);
                            setMessageBoxSent(context, messageUri, threadId);
                            NotificationManager.sInstance.clearFailedNotification(threadId);
                            EventBus.getDefault().post(new NotifyConversationUpdated());
                            EventBus.getDefault().post(new LocalNotification(context.getString(R.string.delivered)));
                            break;
                        // These two errors neither mark the message failed nor keep the temp file.
                        // The service is started with a bare intent carrying no message data, and
                        // finally still deletes the file.
                        case SmsManager.MMS_ERROR_INVALID_APN:
                        case SmsManager.MMS_ERROR_HTTP_FAILURE:
                                // restart the sender service to send the message again
                            Intent sendIntent = new Intent(context, MmsSenderService.class);
                            context.startService(sendIntent);
                            break;
                        default:
                            // Every other result code, including MMS_ERROR_* values not listed
                            // above, is turned into an exception so it follows the same failure
                            // path.
                            throw new MmsException("Invalid result code sending mms: " + getResultCode());
                    }
                }
                catch (final Exception e) {
                    // Each exception, whether thrown above or raised while parsing or persisting,
                    // is printed and sent to Mint before the message is marked failed.
                    e.printStackTrace();
                    Mint.logException(e);
                    processMmsFailedToSend(context, messageUri, messageId, threadId);
                }
                finally {
                    // delete the temp file
                    tempFile.delete();
                }
            }
        });

    }
}
