/*
 * Keeps one pending MMS attachment (bytes, MIME type, source URI and a type code) and builds and
 * sends SMS and MMS messages. Attachment paths run on a shared executor: they read the picked
 * content, scale it or check its size against carrier config values, store it through the setters,
 * then post sticky EventBus events so the UI shows a preview or resets the attachment switcher.
 * Sending either inserts an SMS into the outbox and hands its parts to SmsManager with sent and
 * delivered PendingIntents, or builds a SendReq PDU, persists it to the MMS outbox and dispatches
 * it. init must supply the Application before any path that uses mContext runs.
 */
package com.project.materialmessaging.managers;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.MmsSenderService;
import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapter;
import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.classes.ResetMmsAttachmentSwitcher;
import com.project.materialmessaging.fragments.classes.ScrollToTopOnCursorChange;
import com.project.materialmessaging.fragments.classes.ShowMmsAttachmentSwitcherAsLoading;
import com.project.materialmessaging.fragments.classes.ShowMmsPreview;
import com.project.materialmessaging.fragments.classes.VCard;
import com.project.materialmessaging.mms.MmsException;
import com.project.materialmessaging.mms.pdu.EncodedStringValue;
import com.project.materialmessaging.mms.pdu.PduBody;
import com.project.materialmessaging.mms.pdu.PduComposer;
import com.project.materialmessaging.mms.pdu.PduPart;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.SendReq;
import com.project.materialmessaging.receivers.MmsSentReceiver;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ResourceUtils;
import com.project.materialmessaging.utils.SprintUtils;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Attachment fields are public and written from executor tasks, so any code holding sInstance sees
 * the latest stored attachment until clear or another selection replaces it.
 */
public class MessageManager {
    /**
     * Created eagerly; the constructor builds its Handler on the main looper, so creating it on
     * any thread is allowed.
     */
    public static MessageManager sInstance = new MessageManager();

    /**
     * Set only by init; the attachment, vCard, MMS part and thread-id paths read it and fail if
     * init has not run.
     */
    Application mContext;

    /**
     * Bound to the main looper so the delayed loading event is scheduled and cancelled on one
     * queue.
     */
    Handler mHandler;

    /**
     * Shared source of PendingIntent request codes and temporary PDU file names.
     */
    private static Random sRandom = new Random();

    /**
     * An empty array means there is no non-text attachment, which hasNonTextAttachment and addPart
     * both rely on.
     */
    public byte[] mBytes = new byte[0];
    public String mMimeType = "";
    public Uri rawUri = Uri.parse("");
    /**
     * -1 means no attachment; otherwise it holds the ThreadFragment code of the path that stored
     * it, such as CAMERA_SHOT, GIF or IMAGE.
     */
    public int mType = -1;
    /**
     * True only while a processMmsAttachmentSelection task is running; its finally block clears
     * it.
     */
    public boolean mIsAttaching = false;

    /**
     * Scheduled one second after attaching starts and removed in the finally block, so the loading
     * state is shown only when processing takes longer than that second.
     */
    Runnable mAttachingDelayChecker = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().postSticky(new ShowMmsAttachmentSwitcherAsLoading());
        }
    };

    public MessageManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reuses the stored message URI instead of inserting a new outbox row, so the resend updates
     * the original message. The message must be a ThreadCache.SmsMessage, or the cast throws.
     */
    public static void resendFailedSms(final Context context, MessageThread thread, ThreadCache.Message message) {
        ArrayList<String> parts = SimManager.sInstance.getSmsManager().divideMessage(message.getSmsMessage());
        MessageManager.sendSms(context, ((ThreadCache.SmsMessage) message).getSmsUri(), thread.id, parts, thread.getSmsPhoneNumber(), thread.name);
    }

    public void init(Application context) {
        mContext = context;
    }

    /**
     * Oversized images are refused with a notice and leave the stored attachment unchanged. A GIF
     * is stored as type GIF and anything else as type IMAGE.
     */
    final void processGifAndImage(Context context, Uri uri, String mimeType, int threadId) throws IOException {
        AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "IMAGE");
        // Reads through mContext, not the context argument, which is used only for the notice
        // string.
        byte[] bytes = ResourceUtils.getBytes(mContext, uri);
        bytes = ResourceUtils.scaleIfJpeg(mContext, mimeType, bytes);

        // Images are refused only when strictly larger than the limit, while the video and audio
        // branches refuse at equal size too; with a 300000-byte limit a 300000-byte image is
        // accepted here.
        int maxSize = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize");

        if (bytes.length > maxSize) {
            EventBus.getDefault().post(new LocalNotification(context.getString(R.string.image_too_large)));
        } else {
            setBytes(bytes);
            setMimeType(mimeType);
            setUri(uri);
            // The comparison is exact and case-sensitive, so only the string "image/gif" yields
            // type GIF.
            setType(mimeType.equals("image/gif") ? ThreadFragment.GIF : ThreadFragment.IMAGE);

            // -2 means there is no thread id to show the preview for
            if (threadId == -2) {
                // The boolean form of ShowMmsPreview is used when there is no thread id; otherwise
                // the preview targets threadId.
                EventBus.getDefault().postSticky(new ShowMmsPreview(true));
            } else {
                EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
            }
        }
    }

    /**
     * A value of -1 switches off the length threshold in shouldSmsBeSentAsMms.
     */
    private int maxSmsLength() {
        return ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("smsToMmsTextLengthThreshold");
    }

    /**
     * Runs on the executor with thread id -2, so the preview is posted without a thread id; any
     * exception becomes a failed_to_send_mms notice instead of reaching the caller.
     */
    public void processGiphyImoji(final Context context, final Uri link, final String mimeType) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    processGifAndImage(context, link, mimeType, -2);

                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new LocalNotification(context.getString(R.string.failed_to_send_mms)));
                }
            }
        });
    }

    public void processMmsAttachmentSelection(final Activity context, final int threadId, final int requestCode, final Intent data) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag and the delayed loading event are set before any branch runs and
                    // are both undone in finally, whatever branch or failure follows.
                    mIsAttaching = true;
                    mHandler.postDelayed(mAttachingDelayChecker, 1000);

                    // A request code that matches no case stores nothing, but the finally block
                    // still posts the reset event.
                    switch (requestCode) {
                        case ThreadFragment.CAMERA_SHOT:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "CAMERA_SHOT");
                            // Camera shots are read from the current temp file rather than the
                            // intent, and unlike the other media branches they skip the
                            // maxMessageSize check.
                            byte[] bytes = ResourceUtils.getBytes(mContext, ResourceUtils.getCurrentTempFileUri());
                            bytes = ResourceUtils.scaleIfJpeg(mContext, "image/jpeg", bytes);
                            setBytes(bytes);
                            setMimeType("image/jpeg");
                            setUri(ResourceUtils.getCurrentTempFileUri());
                            // Stores CAMERA_SHOT itself as the type, not IMAGE.
                            setType(requestCode);

                            EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));

                            break;

                        case ThreadFragment.IMAGE:
                        case ThreadFragment.GIF:
                            // Gallery picks reuse the shared image path; request code GIF marks the
                            // pick as a GIF.
                            String mimeType = requestCode == ThreadFragment.GIF ? "image/gif" : "image/jpeg";
                            processGifAndImage(mContext, data.getData(), mimeType, threadId);
                            break;

                        case ThreadFragment.IMAGE_URL:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "IMAGE_URL");
                            // The image URL comes from the intent's action string, and the MIME
                            // type is detected from the downloaded bytes because the first
                            // argument is empty.
                            bytes = ResourceUtils.getBytesFromUrl(data.getAction());
                            String mime = ResourceUtils.getMimeType("", bytes);
                            bytes = ResourceUtils.scaleIfJpeg(mContext, mime, bytes);
                            int maxSize = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize");

                            if (bytes.length > maxSize) {
                                EventBus.getDefault().post(new LocalNotification(context.getString(R.string.image_too_large)));
                            } else {
                                setBytes(bytes);
                                // The MIME type is detected again from the scaled bytes, so it
                                // describes what is actually stored.
                                setMimeType(ResourceUtils.getMimeType("", bytes));
                                setUri(Uri.parse(data.getAction()));
                                setType(requestCode);
                                EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
                            }

                            break;

                        case ThreadFragment.RECORD_VIDEO:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "RECORD_VIDEO");
                            // Recorded video is read from the same temp file location that the
                            // camera branch uses.
                            bytes = ResourceUtils.getBytes(mContext, ResourceUtils.getCurrentTempFileUri());
                            Log.v(MessageManager.class.getSimpleName(), "Bytes: " + bytes.length);
                            maxSize = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize");

                            if (bytes.length >= maxSize) {
                                EventBus.getDefault().post(new LocalNotification(context.getString(R.string.image_too_large)));
                            } else {
                                setUri(ResourceUtils.getCurrentTempFileUri());
                                setType(requestCode);
                                setMimeType(ResourceUtils.getMimeType("", bytes));
                                setBytes(bytes);
                                EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
                            }

                            break;

                        case ThreadFragment.VIDEO:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "VIDEO");
                            Uri uri = data.getData();
                            bytes = ResourceUtils.getBytes(mContext, uri);
                            Log.v(MessageManager.class.getSimpleName(), "Bytes: " + bytes.length);
                            maxSize = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize");

                            if (bytes.length >= maxSize) {
                                EventBus.getDefault().post(new LocalNotification(context.getString(R.string.image_too_large)));
                            } else {
                                setUri(uri);
                                setType(requestCode);
                                setMimeType(ResourceUtils.getMimeType("", bytes));
                                setBytes(bytes);
                                EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
                            }

                            break;

                        // Both audio codes read the picked URI from the intent data and share the
                        // same size check.
                        case ThreadFragment.RECORD_AUDIO:
                        case ThreadFragment.AUDIO:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "AUDIO");
                            uri = data.getData();

                            bytes = ResourceUtils.getBytes(mContext, uri);
                            maxSize = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize");

                            if (bytes.length >= maxSize) {
                                EventBus.getDefault().post(new LocalNotification(context.getString(R.string.image_too_large)));
                            } else {
                                setMimeType(ResourceUtils.getMimeType("", bytes));
                                setBytes(bytes);
                                setUri(uri);
                                setType(requestCode);
                                EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
                            }

                            break;

                        case ThreadFragment.CONTACT:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "CONTACT");
                            uri = data.getData();
                            setMimeType("text/vcard");
                            // vCards are not size-checked, and only their bytes are kept; the
                            // contact name in the VCard is dropped here.
                            VCard vCard = getvCardBytes(context, uri);
                            setBytes(vCard.bytes);
                            setUri(uri);
                            setType(requestCode);
                            EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
                            break;

                        case ThreadFragment.RINGTONE_PICKER:
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "processMmsAttachmentSelection", "RINGTONE_PICKER");
                            // Only sets the thread's ringtone preference and never touches the
                            // stored attachment, so no preview is posted. A missing extra gives
                            // null, and its toString throws into the catch below, which shows the
                            // failed_to_send_mms notice.
                            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            Preferences.sInstance.setThreadsRingtoneUri(uri.toString(), threadId);

                            break;
                    }
                } catch (Throwable e) {
                    EventBus.getDefault().post(new LocalNotification(context.getString(R.string.failed_to_send_mms)));
                    e.printStackTrace();
                } finally {
                    // Removing the callback matters when processing finished within the second;
                    // the sticky reset then returns the switcher from any loading state.
                    mIsAttaching = false;
                    mHandler.removeCallbacks(mAttachingDelayChecker);
                    EventBus.getDefault().postSticky(new ResetMmsAttachmentSwitcher());
                }
            }
        });
    }

    /**
     * Restores the same defaults as the field initialisers but leaves mIsAttaching unchanged.
     */
    public void clear() {
        rawUri = Uri.parse("");
        mMimeType = "";
        mBytes = new byte[0];
        mType = -1;
    }

    /**
     * A null URI means no outbox row exists, so only a notice is shown; otherwise the URI's last
     * segment is parsed as the message id for the failure handling.
     */
    private static void processSendMmsException(Context context, Uri uri, int threadId) {
        if (uri == null) {
            EventBus.getDefault().post(new LocalNotification(context.getString(R.string.uri_null_exception)));
        } else {
            MmsSentReceiver.processMmsFailedToSend(context, uri, Integer.parseInt(uri.getLastPathSegment()), threadId);
        }
    }

    private static void sendMmsUsingNewSystem(Context context, Uri uri, SendReq sendRequest, int threadId) {
        try {
            // A non-null uri is kept, so a resend reuses its row; a null one is replaced by the
            // inserted outbox URI.
            uri = persistMmsMessage(context, uri, sendRequest);
            // The random number keeps concurrent sends from writing to the same cache file.
            String fileName = "send." + String.valueOf(Math.abs(sRandom.nextLong())) + ".dat";
            File sendFile = new File(context.getCacheDir(), fileName);

            // The content URI names the same file name under the app's temp file provider
            // authority; this URI is what sendMultimediaMessage reads the encoded PDU from.
            Uri contentUri = new Uri.Builder()
                    .authority("com.project.materialmessaging.utils.TempFileProvider")
                    .path(fileName)
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .build();

            // Closer closes both registered streams together once the copy is done.
            Closer closer = Closer.create();

            FileOutputStream sendFileOutputStream = closer.register(new FileOutputStream(sendFile));
            // PduComposer.make encodes the SendReq into PDU bytes, which are copied into the cache
            // file.
            ByteArrayInputStream sendPduByteArrayInputStream = closer.register(new ByteArrayInputStream(new PduComposer(context, sendRequest).make()));
            ByteStreams.copy(sendPduByteArrayInputStream, sendFileOutputStream);
            closer.close();

            // The receiver gets the message URI, its id, the thread id and the temp File so it can
            // act on the outcome for the right message.
            Intent intent = new Intent("com.project.materialmessaging.MMS_SENT_RECEIVER");
            intent.putExtra("MMS_URI", uri);

            int messageId = Integer.parseInt(uri.getLastPathSegment());
            intent.putExtra("MESSAGE_ID", messageId);
            intent.putExtra("THREAD_ID", threadId);
            intent.putExtra("TEMP_SEND_FILE", sendFile);

            // Using the message id as request code gives each message its own PendingIntent, and
            // FLAG_CANCEL_CURRENT replaces any earlier one with the same id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            SimManager.sInstance.getSmsManager().sendMultimediaMessage(context, contentUri, null, null, pendingIntent);
        } catch (Exception e) {
            // uri holds the persisted URI if persisting succeeded, else the caller's value, which
            // may be null.
            processSendMmsException(context, uri, threadId);
        }
    }

    /**
     * Puts the message in the outbox and starts MmsSenderService; only MmsException from
     * persisting is turned into failure handling.
     */
    private static void sendMmsUsingCustomSystem(Context context, Uri uri, SendReq sendRequest, int threadId) {
        Log.v(MessageManager.class.getSimpleName(), "Message Size: " + sendRequest.getMessageSize());

        try {
            uri = persistMmsMessage(context, uri, sendRequest);
            context.startService(new Intent(context, MmsSenderService.class));
        } catch (MmsException e) {
            processSendMmsException(context, uri, threadId);
        }
    }

    /**
     * Inserts into the MMS outbox only when no URI is given, and refreshes the widget only after
     * an insert.
     */
    private static Uri persistMmsMessage(Context context, Uri uri, SendReq sendRequest) throws MmsException {
        if (uri == null) {
            uri = PduPersister.getPduPersister(context).persist(sendRequest, Telephony.Mms.Outbox.CONTENT_URI, true, true, null);
            MmsWidgetProvider.notifyDatasetChanged(context);
        }

        return uri;
    }

    public static void sendMms(Context context, SendReq sendRequest, int threadId, Uri uri) {
        AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "sendMms", "sendMms");

        // 200 * 1024 is 204800 bytes; a 150 KB message, or any size when useNewMms is false, goes
        // through the custom path.
        if (SprintUtils.useNewMms() && sendRequest.getMessageSize() > 200 * 1024) {
            sendMmsUsingNewSystem(context, uri, sendRequest, threadId);
        } else {
            sendMmsUsingCustomSystem(context, uri, sendRequest, threadId);
        }
    }

    public static void sendSms(Context context, int threadId, String message, String phoneNumber, String name) {
        // The outbox row is written with the current time, the delivery-report preference and the
        // thread id; its URI is what the sent and delivered broadcasts later point at.
        Uri messageUri = com.project.materialmessaging.mms.statics.Telephony.Sms.addMessageToUri(context.getContentResolver(), Telephony.Sms.Outbox.CONTENT_URI,
                phoneNumber, message, context.getString(R.string.sms_outbox), System.currentTimeMillis(), true, Preferences.sInstance.getDeliveryReports(), threadId);

        MmsWidgetProvider.notifyDatasetChanged(context);
        // divideMessage splits the text into the parts the radio sends, one or more per message.
        ArrayList<String> parts = SimManager.sInstance.getSmsManager().divideMessage(message);
        sendSms(context, messageUri, threadId, parts, phoneNumber, name);
    }

    /**
     * parts must come from divideMessage of the same text.
     */
    private static void sendSms(Context context, Uri messageUri, int threadId, ArrayList<String> parts, String phoneNumber, String name) {
        AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "sendSms", "sendSms");

        // The thread id and recipient name travel with the message URI so the receiver can report
        // the outcome.
        Intent sentIntent = new Intent("material_sms_sent_sms_receiver");
        sentIntent.putExtra("MESSAGE_URI", messageUri.toString());
        sentIntent.putExtra("THREAD_ID", threadId);
        sentIntent.putExtra("RECIPIENT_NAME", name);

        // A random request code keeps this PendingIntent from being merged with one created for an
        // earlier message, since the intents share an action.
        int requestCode = sRandom.nextInt();
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, requestCode, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        ArrayList<PendingIntent> sentPendingIntentList = new ArrayList<>();
        sentPendingIntentList.add(sentPendingIntent);

        ArrayList<PendingIntent> deliveredPendingIntentList = new ArrayList<>();
        Intent deliveredIntent = new Intent("material_sms_delivered_sms_receiver");
        deliveredIntent.putExtra("MESSAGE_URI", messageUri.toString());
        deliveredIntent.putExtra("THREAD_ID", threadId);
        deliveredIntent.putExtra("RECIPIENT_NAME", name);

        requestCode = sRandom.nextInt();
        final PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, requestCode, deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        deliveredPendingIntentList.add(deliveredPendingIntent);
        // Starts at 1 because one entry is already in each list; for 3 parts each list ends with 3
        // copies of the same intent.
        for (int i = 1; i < parts.size(); i++) {
            sentPendingIntentList.add(sentPendingIntent);
            deliveredPendingIntentList.add(deliveredPendingIntent);
        }

        try {
            boolean sendAsSeparateMessages = ConfigValuesManager.sInstance.getCarrierConfigValues().getBoolean("sendMultipartSmsAsSeparateMessages");

            // Every part shares one sent intent and one delivery intent, so the receivers hear once
            // per part, whether the carrier wants separate messages or one multipart message.
            if (sendAsSeparateMessages) {
                for (String part : parts) {
                    SimManager.sInstance.getSmsManager().sendTextMessage(phoneNumber, null, part, sentPendingIntent,
                            Preferences.sInstance.getDeliveryReports() ? deliveredPendingIntent : null);
                }
            } else {
                SimManager.sInstance.getSmsManager().sendMultipartTextMessage(phoneNumber, null, parts, sentPendingIntentList,
                        Preferences.sInstance.getDeliveryReports() ? deliveredPendingIntentList : null);
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new LocalNotification(context.getString(R.string.failed_to_send_sms)));
        }
    }

    /**
     * Blocks the calling thread for one second before fetching the fresh conversation; in this
     * class it runs inside the executor task of send.
     */
    final void loadThread(int threadId) {
        SystemClock.sleep(1000);

        ConversationsCache.sInstance.getFresh(mContext, threadId, new RetrieveConversation() {
            @Override
            public void onConversationRetrieved(MessageThread thread) {
                Log.v(MessageManager.class.getSimpleName(), "Name: " + thread.name);
                // The retrieved thread is marked as existing before the adapter loads it.
                thread.type = MessageThread.Type.EXISTING_THREAD;
                ConversationsAdapter.loadThread(thread);
            }
        });
    }

    public void send(final int currentPage, final MessagePayload messagePayload) {
        // An empty recipient list shows a notice and queues nothing.
        if (messagePayload.mContacts.size() == 0) {
            EventBus.getDefault().post(new LocalNotification(mContext.getString(R.string.please_select_recipient)));
        } else {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Posted before sending starts, so the list scroll request goes out even if
                    // the send fails.
                    EventBus.getDefault().post(new ScrollToTopOnCursorChange());

                    if (messagePayload.mIsMmsMessage) {
                        // A null URI makes persistMmsMessage insert a new outbox row for this
                        // send.
                        sendMms(mContext, getMmsPdu(messagePayload.mContacts, messagePayload.mMessage, messagePayload.mAttachmentBytes, messagePayload.mAttachmentMime), messagePayload.mThreadId, null);
                    } else {
                        sendSms(mContext, messagePayload.mThreadId, messagePayload.mMessage, messagePayload.getSmsPhoneNumber(), messagePayload.mName);
                    }

                    // Only a new conversation shown while the thread page is visible is reloaded
                    // as an existing thread after sending.
                    if (messagePayload.mType != MessageThread.Type.EXISTING_THREAD && currentPage == Messager.THREAD) {
                        loadThread(messagePayload.mThreadId);
                    }
                }
            });
        }
    }

    /**
     * Each rotation turns the image 90 degrees, re-scales it to the carrier limits and re-encodes
     * it as PNG, and the stored MIME type follows. mBytes must hold a decodable image, or bitmap is
     * null.
     */
    public void rotateAttachment(final Messager messager, final int threadId) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Progress is shown before decoding and hidden only after the new preview is
                // posted.
                messager.showProgress();
                messager.showChipsProgress();
                Bitmap bitmap = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length);
                Bitmap rotatedBitmap = ResourceUtils.rotateBitmap(bitmap, 90);
                // The decoded original is recycled once the rotated copy exists; the rotated
                // bitmap is recycled after encoding.
                bitmap.recycle();

                int maxWidth = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxImageWidth");
                int maxHeight = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxImageHeight");
                // Scales the rotated image to the carrier's width, height and message size limits
                // before it is encoded.
                rotatedBitmap = ViewUtils.scaleImageFromImage(rotatedBitmap, ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize"), maxWidth, maxHeight);

                byte[] bytes = ViewUtils.bitmapToBytes(rotatedBitmap, Bitmap.CompressFormat.PNG);

                rotatedBitmap.recycle();

                // Only the MIME type and bytes change; mType and rawUri still describe the
                // original source.
                setMimeType("image/png");
                setBytes(bytes);
                EventBus.getDefault().postSticky(new ShowMmsPreview(threadId));
                messager.hideProgress();
                messager.hideChipsProgress();
            }
        });
    }

    /**
     * Skips null and already closed cursors, so it can be called after any query.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The first matching URI pattern wins: a URI containing "mms/part" or "as_vcard" is read as
     * raw vCard bytes with an empty name, one containing "lookup" is resolved through the contacts
     * provider, and any other yields empty bytes and name.
     */
    public static VCard getvCardBytes(Context context, Uri uri) throws IOException {
        String name = "";
        byte[] bytes = new byte[0];

        Log.v(MessageManager.class.getSimpleName(), "Uri: " + uri.toString());

        if (uri.toString().contains("mms/part") || uri.toString().contains("as_vcard")) {
            InputStream is = context.getContentResolver().openInputStream(uri);
            bytes = ByteStreams.toByteArray(is);
            is.close();
        } else if (uri.toString().contains("lookup")) {
            Cursor lookupCursor = context.getContentResolver().query(uri, null, null, null, null);

            // The first row's _id builds a contact URI, and the second query confirms that the
            // contact exists before its vCard is read.
            if (lookupCursor.moveToFirst()) {
                Uri phoneContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lookupCursor.getLong(lookupCursor.getColumnIndex("_id")));
                Cursor contactCursor = context.getContentResolver().query(phoneContactUri, null, null, null, null);

                if (contactCursor.moveToFirst()) {
                    // The lookup key and display name come from the first cursor, and the key
                    // selects the contact's vCard entry.
                    String lookUp = lookupCursor.getString(lookupCursor.getColumnIndex("lookup"));
                    name = lookupCursor.getString(lookupCursor.getColumnIndex("display_name"));
                    Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookUp);

                    // Opened read-only; both the stream and the descriptor are closed after
                    // copying.
                    AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(vcardUri, "r");
                    InputStream vcard = fd.createInputStream();
                    bytes = ByteStreams.toByteArray(vcard);
                    vcard.close();
                    fd.close();
                }

                // Each cursor is closed only inside the branch that opened it.
                closeCursor(contactCursor);
            }

            closeCursor(lookupCursor);
        }

        return new VCard(name, bytes);
    }

    /**
     * The attachment part is added before the text part. The size counts attachment bytes plus the
     * text's bytes in the default charset; a 1000-byte image with the text "Hi" gives 1002.
     */
    public SendReq getMmsPdu(ArrayList<Contact> contacts, String messageText, byte[] attachmentBytes, String attachmentMime) {
        SendReq sendRequest = new SendReq();
        sendRequest = addFromAndRecipientsToRequest(contacts, sendRequest);
        PduBody pduBody = new PduBody();
        pduBody = addPart(attachmentBytes, attachmentMime, pduBody);
        pduBody = addTextPart(messageText, pduBody);
        sendRequest.setMessageSize(attachmentBytes.length + messageText.getBytes().length);
        sendRequest.setBody(pduBody);
        return sendRequest;
    }

    /**
     * An empty array adds no part, so a text-only MMS has only the text part.
     */
    private PduBody addPart(byte[] bytes, String mime, PduBody pduBody) {
        if (bytes.length > 0) {
            PduPart part = new PduPart();
            part.setName(mContext.getString(R.string.slide_text_smil).getBytes());
            part.setContentType(mime.getBytes());
            part.setData(bytes);
            pduBody.addPart(part);
        }

        return pduBody;
    }

    private PduBody addTextPart(String message, PduBody pduBody) {
        // Empty text adds no part; the bytes use the platform default charset.
        if (message.length() > 0) {
            PduPart part = new PduPart();
            part.setName(mContext.getString(R.string.text_0).getBytes());
            part.setContentType("text/plain".getBytes());
            part.setData(message.getBytes());
            pduBody.addPart(part);
        }

        return pduBody;
    }

    /**
     * Each contact's normalized number becomes a To address without removing duplicates; the date
     * is in seconds.
     */
    private SendReq addFromAndRecipientsToRequest(ArrayList<Contact> contacts, SendReq sendRequest) {
        ArrayList<String> numbers = new ArrayList<>();

        for (Contact contact : contacts) {
            numbers.add(contact.getNormalizedNumber());
        }

        for (String number : numbers) {
            sendRequest.addTo(new EncodedStringValue(number));
        }

        sendRequest.setDate(Calendar.getInstance().getTimeInMillis() / 1000);

        // The sender address is the device's own number as MaterialMessagingApp reports it.
        EncodedStringValue lineNumber = new EncodedStringValue(MaterialMessagingApp.getTelephoneNumber());
        Log.v(MessageManager.class.getSimpleName(), "Adding from: " + lineNumber.getString());
        sendRequest.setFrom(lineNumber);
        return sendRequest;
    }

    /**
     * Uses each contact's raw number, not the normalized one, and the set drops repeated numbers
     * before the thread lookup; the long thread id is cast to int.
     */
    public int getThreadIdForContacts(ArrayList<Contact> contacts) {
        Set<String> recipients = new HashSet<>();

        for (Contact contact : contacts) {
            recipients.add(contact.getNumber());
        }

        return (int) com.project.materialmessaging.mms.statics.Telephony.Sms.getOrCreateThreadId(mContext, recipients);
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setBytes(byte[] bytes) {
        this.mBytes = bytes;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUri(Uri rawUri) {
        this.rawUri = rawUri;
    }

    /**
     * Checks only the byte count, so a vCard or any other stored attachment counts as non-text.
     */
    public boolean hasNonTextAttachment() {
        return mBytes.length > 0;
    }

    public boolean shouldSmsBeSentAsMms(String message) {
        // && binds tighter than ||. With a threshold of 160, a 200-character message is MMS
        // whatever the preference; with a threshold of -1, a two-part message is MMS only when the
        // force preference is on.
        return maxSmsLength() != -1 && message.length() > maxSmsLength() || (SimManager.sInstance.getSmsManager().divideMessage(message).size() > 1) && Preferences.sInstance.getForceSendMultiPartSmsAsMms();
    }

    public boolean isMmsMessage(String message, int contactCount) {
        // Any one condition is enough: a stored attachment, more than one recipient, or text that
        // shouldSmsBeSentAsMms flags. One contact, short text and empty mBytes give SMS.
        return hasNonTextAttachment() || contactCount > 1 || shouldSmsBeSentAsMms(message);
    }
}
