package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.utils.BlacklistUtils;

import java.util.HashSet;

/**
 * Receives incoming SMS as the default messaging app (SMS_DELIVER): unless the sender is
 * blacklisted, the message goes to the inbox and is notified, as PartsProcessor does for MMS.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each element is one part of the same text, in order, so the parts join into one body.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);

        // A long message arrives in parts, all from the same sender.
        String address = messages[0].getDisplayOriginatingAddress();
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getDisplayMessageBody());
        }

        // The blacklist check comes before any write, so a blocked sender leaves no inbox row,
        // thread, widget refresh or notification.
        if (BlacklistUtils.isBlacklisted(address)) {
            return;
        }

        // The thread id is needed first: the inbox row is stored under it and the notification is
        // keyed by it.
        long threadId = com.project.materialmessaging.mms.statics.Telephony.Sms.getOrCreateThreadId(context, address);
        com.project.materialmessaging.mms.statics.Telephony.Sms.addMessageToUri(context.getContentResolver(),
                Telephony.Sms.Inbox.CONTENT_URI, address, body.toString(), null, System.currentTimeMillis(),
                false, false, threadId);

        // The widget is refreshed only after the row is in the inbox, so it reads the new message.
        MmsWidgetProvider.notifyDatasetChanged(context);

        HashSet<String> senders = new HashSet<>();
        senders.add(address);
        NotificationManager.sInstance.sendMessageNotification(threadId, senders, body.toString(), null);
    }
}
