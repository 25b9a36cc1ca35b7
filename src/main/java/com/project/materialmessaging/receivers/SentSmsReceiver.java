/*
 * Handles the SMS sent-status broadcast on the shared executor. It reads the message URI, thread
 * id and recipient name, and stops early when no thread id was supplied. It then moves the message
 * to the failed or sent folder according to the result code. Both branches set the thread's failed
 * flag, refresh the widget, post NotifyConversationUpdated and raise or clear the failed
 * notification. Success may also show a sent notification. A ThreadUpdate follows one second later
 * on the main looper.
 */
package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.fragments.classes.ThreadUpdate;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.mms.statics.Telephony;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

/**
 * Broadcast receiver for recieving callbacks when a sms is sent
 */
public class SentSmsReceiver extends BroadcastReceiver {

    /**
     * Per-instance handler on the main looper, used only to post the delayed ThreadUpdate from the
     * main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public static final String INTENT_FILTER = "material_sms_sent_sms_receiver";
    public static final String THREAD_ID = "THREAD_ID";
    public static final String MESSAGE_URI = "MESSAGE_URI";
    public static final String RECIPIENT_NAME = "RECIPIENT_NAME";

    private static final int RESULT_SMS_HANDLED = 1;
    private static final int RESULT_SMS_GENERIC_ERROR = 2;


    @Override
    public void onReceive(final Context context, final Intent intent) {

        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // MESSAGE_URI arrives as a String and is parsed before the thread-id check runs.
                Uri messageUri = Uri.parse(intent.getStringExtra(MESSAGE_URI));
                final int threadId = intent.getIntExtra(THREAD_ID, -1);
                String recipientName = intent.getStringExtra(RECIPIENT_NAME);
                // -1 is the default when THREAD_ID is absent. In that case nothing is moved, no
                // flag changes and no event is posted, not even the delayed ThreadUpdate.
                if (threadId == -1) {
                    return;
                }

                // Only these four SmsManager error codes count as failure. Every other value,
                // RESULT_OK or anything unlisted, takes the sent path in default.
                switch (getResultCode()) {
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Preferences.sInstance.setHasFailedMessages(threadId, true);
                        // The error code stored with the message is RESULT_SMS_GENERIC_ERROR for
                        // failed here and RESULT_SMS_HANDLED for sent below.
                        Telephony.Sms.moveMessageToFolder(context, messageUri, Telephony.Sms.MESSAGE_TYPE_FAILED, RESULT_SMS_GENERIC_ERROR);
                        MmsWidgetProvider.notifyDatasetChanged(context);
                        EventBus.getDefault().post(new NotifyConversationUpdated());
                        NotificationManager.sInstance.notifyThreadHasFailedMessages(threadId);
                        break;
                    default:
                        // The "delivered" local notification is posted before the folder move and
                        // flag update.
                        EventBus.getDefault().post(new LocalNotification(context.getString(R.string.delivered)));
                        Preferences.sInstance.setHasFailedMessages(threadId, false);
                        Telephony.Sms.moveMessageToFolder(context, messageUri, Telephony.Sms.MESSAGE_TYPE_SENT, RESULT_SMS_HANDLED);
                        MmsWidgetProvider.notifyDatasetChanged(context);
                        EventBus.getDefault().post(new NotifyConversationUpdated());
                        NotificationManager.sInstance.clearFailedNotification(threadId);
                        // The per-send notification is optional. recipientName is substituted into
                        // the notification_sent format string.
                        if (Preferences.sInstance.sentNotification()) {
                            NotificationManager.sInstance.notifySmsStatus(context.getString(R.string.notification_sent_ticker), String.format(context.getString(R.string.notification_sent), recipientName), threadId);
                        }
                        break;
                }

                // Runs after either branch, so the thread is refreshed 1000 ms later whether the
                // send failed or succeeded.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ThreadUpdate(threadId));
                    }
                }, 1000);
            }
        });


    }
}
