/*
 * Builds and posts the app's system notifications: new-message alerts, failed-send alerts, MMS and
 * SMS status notices, and a settings preview. The shared sInstance must get an Application through
 * init before any notify method runs, since they all read mContext. A new message goes through
 * sendMessageNotification, which checks the notification preferences, lets prepNotification apply
 * sound, vibration, lights, privacy and reply actions, then waits for the thread and its contact
 * image before posting. Posting schedules a repeat in mRepeats, may wake the screen and mirrors
 * the message. Notification ids are the thread id, the thread id plus 5000 for failed sends, -1
 * for the preview, and random for MMS and SMS notices.
 */
package com.project.materialmessaging.managers;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.fragments.callbacks.ContactImageListener;
import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.utils.ContactUtils;
import com.project.materialmessaging.utils.Emoji;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ThreadUtils;
import com.pushbullet.android.extension.MessagingExtension;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NotificationManager {
    /**
     * Milliseconds between repeats of an unread thread's notification: 60 * 1000 = 60,000, one
     * minute.
     */
    private static final int REPLAY_DELAY = 60 * 1000;

    public static final String THREAD_TO_OPEN = "com.project.materialmessaging.THREAD_TO_OPEN";

    public static NotificationManager sInstance = new NotificationManager();

    Application mContext;

    /**
     * The pending repeat of each thread; a newer message's repeat replaces it, so a thread has one
     * repeat chain however many messages arrive.
     */
    final ConcurrentHashMap<Long, ScheduledFuture> mRepeats = new ConcurrentHashMap<>();

    /**
     * Joins the contact name of each sender number with ", ", in the set's iteration order, for
     * use as the title and ticker.
     */
    private static String getFromName(Context context, HashSet senders) {
        Iterator iterator = senders.iterator();
        String fromName = "";
        while (iterator.hasNext()) {
            final String sender = (String) iterator.next();
            fromName = fromName + ContactUtils.contactNameFromNumber(context, sender) + ", ";
        }

        // Each name was followed by ", ", so dropping the last two characters removes the trailing
        // separator: "A, B, " becomes "A, B". This needs at least one sender.
        fromName = fromName.substring(0, fromName.length() - 2);
        fromName = fromName.trim();

        return fromName;
    }

    /**
     * Parses each entry as a millisecond value. The first entry that fails to parse ends the loop
     * and leaves it and later slots at 0, so "0, 200, x" gives [0, 200, 0].
     */
    private static long[] getVibrationPattern(ArrayList entries) {
        long[] pattern = new long[entries.size()];
        try {
            for (int i = 0; i < entries.size(); i++) {
                pattern[i] = Long.parseLong(((String) entries.get(i)).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pattern;
    }

    /**
     * Sets everything except the large icon, which callers add. It can also start the quick-reply
     * screen at once when the auto-popup preference is on and the activity is not open.
     */
    private static Notification.Builder prepNotification(Context context, final long threadId, String message, String fromName, Bitmap bitmap) {
        Notification.Builder builder = new Notification.Builder(context);
        // Heads-up priority is only requested while the main activity is not open.
        if (!Messager.mIsOpen && Preferences.sInstance.headsUpNotifications()) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        // Accumulates the DEFAULT_* flags that the steps below choose and applies them once, at
        // the setDefaults call.
        int defaults = 0;
        if (Preferences.sInstance.getNotificationsSoundEnabled() && Preferences.sInstance.isThreadsNotificationSoundEnabled(threadId)) {
            builder.setSound(Uri.parse(Preferences.sInstance.getThreadsRingtonUri(threadId)));
        }

        if (Preferences.sInstance.getNotificationsVibrationEnabled() && Preferences.sInstance.isThreadsNotificationVibrationEnabled(threadId)) {
            switch (Preferences.sInstance.getThreadSpecificVibrationPattern((int) threadId)) {
                case DEFAULT:
                    // The system default vibration is used.
                    defaults = Notification.DEFAULT_VIBRATE;

                    break;
                case CUSTOM:
                    String customPattern = Preferences.sInstance.getCustomThreadSpecificVibrationPattern((int) threadId);
                    // Splits the stored comma-separated pattern, so "0, 300, 200" becomes [0, 300,
                    // 200]. The trim in getVibrationPattern absorbs the spaces.
                    builder.setVibrate(getVibrationPattern(new ArrayList<String>(Arrays.asList(customPattern.split(",")))));
                    break;
                default:
                    builder.setVibrate(Preferences.sInstance.getThreadSpecificVibrationPattern((int) threadId).pattern());
                    break;
            }
        }

        try {
            // The stored int is turned into hex text for parseColor: 0xFF00FF00 gives "#ff00ff00".
            // A value with too few hex digits, such as 0xFF giving "#ff", makes parseColor throw,
            // and the lights fall back to the system default. The light is on for 100 ms and off
            // for 2000 ms.
            builder.setLights(Color.parseColor("#" + Integer.toHexString(Preferences.sInstance.getThreadsLedColor(threadId))), 100, 2000);
        } catch (Exception e) {
            e.printStackTrace();
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        builder.setDefaults(defaults);
        builder.setContentTitle(fromName);
        // In privacy mode the ticker shows only the sender names. The next block also skips the
        // style and content text, so the message body never appears.
        if (Preferences.sInstance.privacyMode()) {
            builder.setTicker(fromName);
        } else {
            builder.setTicker(fromName + ": " + message);
        }

        if (!Preferences.sInstance.privacyMode()) {
            if (bitmap != null) {
                builder.setStyle(new Notification.BigPictureStyle().setSummaryText(message).bigPicture(bitmap));
                builder.setContentText(context.getString(R.string.notification_mms));
            } else {
                builder.setStyle(new Notification.BigTextStyle().bigText(message));
                builder.setContentText(message);
            }
        }

        String packageName = context.getPackageName();
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stored as an int, so the screen that is opened must read THREAD_TO_OPEN as an int.
        intent.putExtra(THREAD_TO_OPEN, (int) threadId);
        intent.setComponent(new ComponentName(packageName, packageName + ".QuickReply"));
        // The same intent is used both to open the quick-reply screen immediately and, below, for
        // the reply action.
        if (Preferences.sInstance.getAutoQuickReplyPopup() && !Messager.mIsOpen) {
            context.startActivity(intent);
        }

        // The thread id is the request code, so each thread gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent quickReplyPending = PendingIntent.getActivity(context, (int) threadId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_reply_all_white_48dp, context.getString(R.string.notification_quick_reply), quickReplyPending);
        Intent markAsReadIntent = new Intent("com.project.materialmessaging.MARK_AS_READ");
        markAsReadIntent.putExtra("com.project.materialmessaging.THREAD_ID", threadId);
        Intent openIntent = new Intent(context, Messager.class);
        openIntent.putExtra(THREAD_TO_OPEN, (int) threadId);
        PendingIntent markAsReadPending = PendingIntent.getBroadcast(context, (int) threadId, markAsReadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_check_white_48dp, context.getString(R.string.action_mark_read), markAsReadPending);
        // FLAG_CANCEL_CURRENT replaces any earlier content intent for this thread instead of
        // reusing it.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) threadId, openIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Intent voiceReplyIntent = new Intent("com.project.materialmessaging.VOICE_REPLY");
        voiceReplyIntent.putExtra("com.project.materialmessaging.THREAD_ID", threadId);
        PendingIntent voiceReplyPending = PendingIntent.getBroadcast(context, (int) threadId, voiceReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The spoken reply comes back in the broadcast under this key.
        RemoteInput.Builder voiceInputBuilder = new RemoteInput.Builder("com.project.materialmessaging.VOICE_REPLY_KEY")
                .setLabel(context.getString(R.string.message_reply_hint));

        Notification.Action voiceReply
                = new Notification.Action.Builder(R.drawable.ic_drawer_white_24dp, context.getString(R.string.message_reply_hint), voiceReplyPending)
                .addRemoteInput(voiceInputBuilder.build())
                .build();

        Notification.Action readAction = new Notification.Action(R.drawable.ic_drawer_white_24dp, context.getString(R.string.action_mark_read), markAsReadPending);

        // Mark-read and voice reply are added as wearable actions, so they appear on a paired
        // watch.
        Notification.WearableExtender wearableExtender
                = new Notification.WearableExtender()
                .addAction(readAction)
                .addAction(voiceReply);


        builder.extend(wearableExtender);

        return builder;
    }

    public void clearAllNotifications() {
        MaterialMessagingApp.getNotificationManager().cancelAll();
    }

    /**
     * The 5000 offset matches the id used in notifyThreadHasFailedMessages, so a thread's failure
     * notice does not replace its message notification.
     */
    public void clearFailedNotification(int threadId) {
        MaterialMessagingApp.getNotificationManager().cancel(threadId + 5000);
    }

    public void clearRegularNotification(int threadId) {
        MaterialMessagingApp.getNotificationManager().cancel(threadId);
    }

    public void init(Application context) {
        mContext = context;
    }

    public void notifyProblemWithMms(String title, String text) {
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
        // Default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // An empty intent is used, so tapping only dismisses the notice because auto-cancel is
        // set.
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
        android.app.NotificationManager notificationManager =  MaterialMessagingApp.getNotificationManager();
        // A random id is used, so each notice is posted separately instead of replacing an earlier
        // one.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }

    /**
     * The builder is created up front but filled in only after the conversation and its contact
     * image have been loaded, because the large icon is the contact's picture.
     */
    public void notifySmsStatus(final String title, final String message, long threadId) {
        final Notification.Builder builder = new Notification.Builder(mContext);
        
        
        ConversationsCache.sInstance.getFresh(mContext, threadId, new RetrieveConversation() {
            @Override
            public void onConversationRetrieved(final MessageThread thread) {
                ConversationsCache.sInstance.getContactImageForThread(mContext, thread, new ContactImageListener() {
                    @Override
                    public void contactImageRetrieved() {
                        builder.setLargeIcon(thread.conversationImage.getBitmap());
                        builder.setSmallIcon(R.drawable.ic_stat_notification);
                        builder.setAutoCancel(true);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        builder.setContentTitle(title);
                        builder.setContentText(message);
                        builder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
                        android.app.NotificationManager notificationManager =  MaterialMessagingApp.getNotificationManager();
                        notificationManager.notify(new Random().nextInt(), builder.build());
                    }
                });
            }
        });
    }

    /**
     * Posts a high-priority error for a thread whose messages failed to send. Tapping it opens the
     * main activity on that thread, using the thread id as the request code.
     */
    public void notifyThreadHasFailedMessages(int threadId) {
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle(mContext.getString(R.string.error));
        builder.setContentText(mContext.getString(R.string.message_send_failed));
        builder.setPriority(Notification.PRIORITY_HIGH);

        Intent openIntent = new Intent(mContext, Messager.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.putExtra(THREAD_TO_OPEN, threadId);
        builder.setContentIntent(
                PendingIntent.getActivity(
                        mContext,
                        threadId,
                        openIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        android.app.NotificationManager notificationManager = MaterialMessagingApp.getNotificationManager();
        notificationManager.notify(threadId + 5000, builder.build());
    }

    /**
     * Only posts when notifications are enabled both globally and for this thread. The sender name
     * and the builder are prepared at once, but the post waits for the two async lookups so the
     * contact image can be set as the large icon.
     */
    public void sendMessageNotification(final long threadId, final HashSet senders, final String message, final Bitmap image) {
        if (Preferences.sInstance.getNotificationsEnabled() && Preferences.sInstance.isThreadsNotificationsEnabled(threadId)) {
            final String fromName = getFromName(mContext, senders);
            // Emoji replacement applies to the displayed text only. The raw message is kept for
            // repeats and mirroring.
            final Notification.Builder builder = prepNotification(mContext, threadId, Emoji.replaceInText(message), fromName, image);
            ConversationsCache.sInstance.getFresh(mContext, threadId, new RetrieveConversation() {
                @Override
                public void onConversationRetrieved(final MessageThread thread) {
                    ConversationsCache.sInstance.getContactImageForThread(mContext, thread, new ContactImageListener() {
                        @Override
                        public void contactImageRetrieved() {
                            builder.setLargeIcon(thread.conversationImage.getBitmap());

                            android.app.NotificationManager notificationManager = MaterialMessagingApp.getNotificationManager();
                            // The thread id doubles as the notification id, so a newer message in
                            // the same thread replaces the shown notification, and
                            // clearRegularNotification cancels it.
                            notificationManager.notify((int) threadId, builder.build());

                            // Repeats are skipped for the preview id -1 and for threads already
                            // read when the message is posted.
                            if (Preferences.sInstance.repeatNotifications() && threadId != -1 && ThreadUtils.syncIsThreadCurrentlyUnread(mContext, (int) threadId)) {
                                // put returns the repeat already scheduled for this thread. The
                                // new one replaces it in the map and the old one is cancelled
                                // below, so only the latest message repeats.
                                ScheduledFuture previous = mRepeats.put(threadId, ExecutorManager.mScheduled.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Preferences and unread state are checked again when the
                                        // repeat fires. A thread read during the minute gets no
                                        // repeat, and its chain ends.
                                        if (Preferences.sInstance.repeatNotifications() && ThreadUtils.syncIsThreadCurrentlyUnread(mContext, (int) threadId)) {
                                            sInstance.sendMessageNotification(threadId, senders, message, image);
                                        }
                                    }
                                }, REPLAY_DELAY, TimeUnit.MILLISECONDS));
                                if (previous != null) {
                                    // Passing false lets a repeat that has already started finish
                                    // instead of interrupting it.
                                    previous.cancel(false);
                                }
                            }

                            if (Preferences.sInstance.wakeScreen()) {
                                MaterialMessagingApp.wakeScreen();
                            }

                            try {
                                // The message is mirrored to Pushbullet using the thread id as the
                                // conversation key. A failure there is only logged and does not
                                // affect the posted notification.
                                MessagingExtension.mirrorMessage(mContext, Long.toString(threadId), fromName, message, thread.conversationImage.getBitmap(), null, (int) threadId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Mint.logException(e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows how a message notification will look, using thread id -1 for the per-thread settings
     * and notification id -1.
     */
    public void sendPreviewNotification(String fromName, String message) {
        Notification.Builder notification = prepNotification(mContext, -1, Emoji.replaceInText(message), fromName, null);
        notification.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notif_preview));
        android.app.NotificationManager notificationManager = MaterialMessagingApp.getNotificationManager();
        notificationManager.notify(-1, notification.build());
    }
}
