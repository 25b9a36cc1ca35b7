/*
 * Stores a retrieved MMS and raises a notification for it. The recipients found in the PDU decide
 * whether the message is dropped as blacklisted. Otherwise a thread id is found or created, the
 * PDU is persisted to the inbox, the widget is refreshed and the stored parts are loaded through
 * ThreadCache. Once the parts arrive, a background task picks the notification text from them and
 * posts a message notification with an image loaded from the image part's URI.
 */
package com.project.materialmessaging.mms;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.fragments.helpers.MmsViewProcessing;
import com.project.materialmessaging.listeners.MmsPartsListener;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.RetrieveConf;
import com.project.materialmessaging.utils.BlacklistUtils;
import com.project.materialmessaging.utils.MmsChannelTools;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class PartsProcessor {

    public static void processRegularPduAttachments(final Context context, RetrieveConf retrieveConf) {
        try
        {
            // An empty set throws IllegalArgumentException. The catch below handles only
            // MmsException, so that exception propagates to the caller.
            final HashSet recipients = MmsChannelTools.getRecipients(retrieveConf);

            if (recipients.size() == 0)
                throw new IllegalArgumentException("No recipients in the mms");

            // A body with zero parts is rejected the same way, while a null body passes this
            // check.
            if (retrieveConf != null && retrieveConf.getBody() != null && retrieveConf.getBody().getPartsNum() == 0)
                throw new IllegalArgumentException("No parts in the mms");

            // A blacklisted sender gets nothing persisted and no notification.
            if (!BlacklistUtils.isBlacklisted(new ArrayList(recipients)))
            {
                final long threadId = com.project.materialmessaging.mms.statics.Telephony.Sms.getOrCreateThreadId(context, recipients);
                // The PDU is persisted into the inbox, and the returned URI's last path segment is
                // the new message row id.
                final Uri insertedUri = PduPersister.getPduPersister(context).persist(retrieveConf, Telephony.Mms.Inbox.CONTENT_URI, true, true, null);

                MmsWidgetProvider.notifyDatasetChanged(context);

                // Get message id
                int messageId = Integer.parseInt(insertedUri.getLastPathSegment());

                ThreadCache.sInstance.getMmsParts(context, messageId, new MmsPartsListener() {
                    @Override
                    public void onMmsPartsRetrieved(final ArrayList parts) {
                        // The image is loaded off the listener's thread, on the shared executor.
                        ExecutorManager.mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    // Priority is text, then audio, video, image and contact.
                                    // Parts holding both an image and text show the text; if none
                                    // match, the content stays empty.
                                    String notificationContent = "";

                                    if (MmsViewProcessing.attachmentsContainsText(parts))
                                        notificationContent = MmsViewProcessing.getTextAttachment(parts);
                                    else if (MmsViewProcessing.attachmentsContainsAudio(parts))
                                        notificationContent = context.getString(R.string.snappy_mms_text_audio);
                                    else if (MmsViewProcessing.attachmentsContainsVideo(parts))
                                        notificationContent = context.getString(R.string.snappy_mms_text_video);
                                    else if (MmsViewProcessing.attachmentsContainsImage(parts))
                                        notificationContent = context.getString(R.string.snappy_mms_text_image);
                                    else if (MmsViewProcessing.attachmentsContainsContact(parts))
                                        notificationContent = context.getString(R.string.snappy_mms_text_contact);

                                    // If loading the image throws IOException, it is logged below
                                    // and no notification is posted.
                                    NotificationManager.sInstance.sendMessageNotification(threadId, recipients, notificationContent, SquareManager.sInstance.getFullImageFromUri(MmsViewProcessing.getImagePartUri(parts)));

                                } catch (IOException e)
                                {
                                    Mint.logException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } catch (MmsException e)
        {
            // MmsException from recipient lookup or persisting is logged and swallowed, so the
            // caller continues.
            Mint.logException(e);
            e.printStackTrace();
        }
    }

}
