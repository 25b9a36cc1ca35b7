/*
 * Stored scheduled message, persisted through SugarRecord. It holds the text, comma-separated
 * destination numbers, a send time, an optional attachment URI string and its MIME type. send
 * works on the shared executor: it finds or creates the thread for the destinations, picks MMS or
 * SMS through sendAsMms, sends, and deletes the stored row only if sending did not throw.
 * Exceptions are printed and leave the record in place.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.mms.statics.Telephony;
import com.project.materialmessaging.utils.ContactUtils;
import com.project.materialmessaging.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduledMessage extends SugarRecord {
    public String mMessage;
    public String mDestinations;
    public long mDate;
    public String mUriOfAttachment;
    public String mMimeType;

    public ScheduledMessage() {
        // Default constructor
    }

    public ScheduledMessage(String message, String destinations, long date, String uriOfAttachment, String mimeType) {
        mMessage = message;
        mDestinations = destinations;
        mDate = date;
        mUriOfAttachment = uriOfAttachment;
        mMimeType = mimeType;
    }

    /**
     * A message goes as MMS when there is more than one destination, when there is an attachment,
     * or when MessageManager says the text needs MMS. For example, "1,2" splits into two entries.
     */
    final boolean sendAsMms() {
        return (new ArrayList<String>(Arrays.asList(mDestinations.split(",")))).size() > 1 ||
                !TextUtils.isEmpty(mUriOfAttachment) ||
                MessageManager.sInstance.shouldSmsBeSentAsMms(mMessage);
    }

    public void send(final Context context) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> destinations = new ArrayList<>(Arrays.asList(mDestinations.split(",")));
                    // The thread id is looked up from ResourceUtils.getHashTelephones of the list
                    // and narrowed from long to int.
                    int threadId = Long.valueOf(Telephony.Sms.getOrCreateThreadId(context, ResourceUtils.getHashTelephones(destinations))).intValue();
                    if (sendAsMms()) {
                        // We must send as MMS
                        MessageManager.sendMms(context, MessageManager.sInstance.getMmsPdu(ResourceUtils.telephonesToContacts(destinations),
                                mMessage, ResourceUtils.decodeAttachment(context, Uri.parse(mUriOfAttachment), mMimeType), mMimeType), threadId, null);
                    } else {
                        // We must send as SMS
                        MessageManager.sendSms(context, threadId, mMessage, mDestinations, ContactUtils.contactNameFromNumber(context, mDestinations));
                    }
                    // The row is removed only after the send call returns without an exception.
                    delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
