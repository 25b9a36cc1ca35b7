package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.ThreadUpdate;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

/**
 * Receives the delivery report of a sent SMS (MessageManager asks for it when delivery reports
 * are on): the message's status is stored, and a delivery shows a toast and a notification as
 * the delivery settings say.
 */
public class DeliveredSmsReceiver extends BroadcastReceiver {

    public static final String INTENT_FILTER = "material_sms_delivered_sms_receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The radio adds the status report as "pdu" and "format" to the intent it was given.
        SmsMessage report = SmsMessage.createFromPdu(intent.getByteArrayExtra("pdu"), intent.getStringExtra("format"));
        Uri messageUri = Uri.parse(intent.getStringExtra(SentSmsReceiver.MESSAGE_URI));
        int threadId = intent.getIntExtra(SentSmsReceiver.THREAD_ID, -1);
        String recipientName = intent.getStringExtra(SentSmsReceiver.RECIPIENT_NAME);

        // Report statuses from 64 up are failures and from 32 up still pending.
        int status = report.getStatus() >= Telephony.Sms.STATUS_FAILED ? Telephony.Sms.STATUS_FAILED
                : report.getStatus() >= Telephony.Sms.STATUS_PENDING ? Telephony.Sms.STATUS_PENDING
                : Telephony.Sms.STATUS_COMPLETE;

        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.STATUS, status);
        context.getContentResolver().update(messageUri, values, null, null);
        EventBus.getDefault().post(new ThreadUpdate(threadId));

        if (status == Telephony.Sms.STATUS_COMPLETE) {
            if (Preferences.sInstance.getDeliveryToast()) {
                EventBus.getDefault().post(new LocalNotification(context.getString(R.string.delivered)));
            }
            if (Preferences.sInstance.deliveryNotification()) {
                NotificationManager.sInstance.notifySmsStatus(context.getString(R.string.delivered),
                        String.format(context.getString(R.string.notification_delivered), recipientName), threadId);
            }
        }
    }
}
