/*
 * Keeps MessageThread objects for conversation-list rows in a 500-entry LruCache keyed by thread
 * id, reached through a static shared instance. get(context, adapter, cursor, position) reads the
 * thread id from a threads cursor and returns the cached entry or builds a new one from the
 * current row. Contact lookup, avatar composition and the MMS last-message check then run on
 * ExecutorManager's executor. They change that same MessageThread in place and post
 * notifyItemChanged for the row through a main-looper handler. getFresh loads one thread by id
 * outside the cache and hands it to a callback on the main thread. Because background tasks write
 * into objects already cached and returned, a caller can see a thread without contacts, name or
 * preview until its row is notified.
 */
package com.project.materialmessaging.caches;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.LruCache;

import com.project.materialmessaging.BaseActivity;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapter;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapterWithCallbacks;
import com.project.materialmessaging.fragments.adapters.ThreadAdapterWithCallbacks;
import com.project.materialmessaging.fragments.callbacks.ContactImageListener;
import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.helpers.MmsViewProcessing;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.mms.pdu.EncodedStringValue;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ViewUtils;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class ConversationsCache {

    /**
     * Shared instance; callers reach the cache and its main-looper handler through this one
     * object.
     */
    public static ConversationsCache sInstance = new ConversationsCache();

    /**
     * Positional column indexes, not names: extractEncStrFromCursor reads the snippet text at
     * index 4 and its charset at index 5, so the threads cursor must put those columns there.
     */
    private static final int SNIPPET = 4;
    private static final int SNIPPET_CS = 5;

    private static final String DELIMITER = ", ";
    /**
     * Loaded from resources on the first non-empty subject passed to cleanseMmsSubject, then
     * reused by every later call.
     */
    private static String[] sNoSubjectStrings;

    /**
     * Bound to the main looper so adapter notifications and listener callbacks posted from
     * executor threads run on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by thread id; LruCache counts each entry as size 1 unless sizeOf is overridden, so
     * this holds up to 500 threads before evicting the least recently used.
     */
    private LruCache<Integer, MessageThread> mCachedThreads = new LruCache<>(500);

    /**
     * Returns at once, before the contact and MMS tasks it starts have finished, so the caller
     * first gets a thread with no contacts or name; the row is refreshed when those tasks post
     * notifyItemChanged.
     */
    private MessageThread cacheThread(final Context context, final ConversationsAdapter adapter, int threadnum, final int position, Cursor cursor) {
        MessageThread thread = getThread(context, cursor);
        updateContactsInThread(context, adapter, position, thread);

        // Only an empty snippet needs the MMS lookup, and mLastMessageChecked stops the query
        // repeating once a check has completed.
        if (TextUtils.isEmpty(thread.snippet) && !thread.mLastMessageChecked) {
            seeIfLastMessageIsAnMms(context, adapter, thread, position);
        }

        // Stored after the async tasks are started; they hold the same object, so their later
        // writes show up in the cached entry.
        mCachedThreads.put(threadnum, thread);

        return thread;
    }

    /**
     * Returns "" when the subject equals any string of R.array.empty_subject_strings, ignoring
     * case; a null or empty subject is returned unchanged without touching resources.
     */
    private static String cleanseMmsSubject(Context context, String subject) {
        if (!TextUtils.isEmpty(subject)) {
            if (sNoSubjectStrings == null) {
                sNoSubjectStrings = context.getResources().getStringArray(R.array.empty_subject_strings);
            }
            for (String noSubjectString : sNoSubjectStrings) {
                if (subject.equalsIgnoreCase(noSubjectString)) {
                    return "";
                }
            }
        }
        return subject;
    }

    /**
     * Tolerates null and already-closed cursors, so finally blocks can call it whether or not the
     * query succeeded.
     */
    static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * An empty or null raw value gives ""; charset 0 returns the text unchanged; any other charset
     * converts the text to bytes with PduPersister.getBytes and decodes them with that charset
     * through EncodedStringValue.
     */
    private static String extractEncStrFromCursor(Cursor cursor,
                                                  int columnRawBytes, int columnCharset) {
        String rawBytes = cursor.getString(columnRawBytes);
        int charset = cursor.getInt(columnCharset);

        if (TextUtils.isEmpty(rawBytes)) {
            return "";
        } else if (charset == 0) {
            return rawBytes;
        } else {
            return new EncodedStringValue(charset, PduPersister.getBytes(rawBytes)).getString();
        }
    }

    /**
     * Copies the cursor's current row into the thread; the cursor must already sit on a valid row,
     * and position records that row index rather than an adapter position.
     */
    private MessageThread fillThread(Context context, final MessageThread thread, Cursor cursor) {

        thread.type = MessageThread.Type.EXISTING_THREAD;

        thread.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

        thread.position = cursor.getPosition();

        thread.date = cursor.getLong(cursor.getColumnIndex(Telephony.Threads.DATE));

        thread.messageCount = cursor.getInt(cursor.getColumnIndex(Telephony.Threads.MESSAGE_COUNT));

        String raw = extractEncStrFromCursor(cursor, SNIPPET, SNIPPET_CS);
        // Snippets that only match a stock no-subject string become "", which later makes get
        // schedule the MMS check.
        thread.snippet = cleanseMmsSubject(context, raw);

        thread.read = cursor.getInt(cursor.getColumnIndex(Telephony.Threads.READ));

        thread.error = cursor.getInt(cursor.getColumnIndex(Telephony.Threads.ERROR));

        // A stored contact color of -1 means none is set, so the app's primary color is used; for
        // example -1 gives BaseActivity.mColorPrimary, while any other value is used as the
        // placeholder color directly.
        thread.unknownDrawable = new ColorDrawable(Preferences.sInstance.getContactColor(thread.id, false) == -1 ? BaseActivity.mColorPrimary : Preferences.sInstance.getContactColor(thread.id, false));
        thread.unknownTextColor = ViewUtils.getColorWithReasonableContrast(thread.unknownDrawable.getColor());

        // Raw recipient id string, later turned into addresses by RecipientIdCache in
        // updateContactsInThreadSync.
        thread.ids = cursor.getString(cursor.getColumnIndex(Telephony.Threads.RECIPIENT_IDS));

        return thread;
    }

    /**
     * Composes up to four contact avatars into one 50dp square bitmap; with six contacts only the
     * first four are drawn. With no contacts no case matches, so conversationImage and
     * mContactsLoaded are left as they were.
     */
    final void processImageFromContacts(final Context context, MessageThread thread) {
        // Associate the provided persons avatar with this threaded conversation.

        boolean hasMultiplePeople;

        int numberOfImagesToCondense = thread.contacts.size() > 4 ? 4 : thread.contacts.size();

        // The flag passed to getContactImage is true whenever two or more images will be combined.
        if (1 < numberOfImagesToCondense) {
            hasMultiplePeople = true;
        } else {
            hasMultiplePeople = false;
        }

        switch (numberOfImagesToCondense) {
            case 1:
                BitmapDrawable ic0 = thread.contacts.get(0).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                thread.conversationImage = ic0;
                thread.mContactsLoaded = true;
                break;
            case 2:
                BitmapDrawable ic1 = thread.contacts.get(0).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                BitmapDrawable ic2 = thread.contacts.get(1).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);

                // Two avatars: the first fills 0–28dp at the top left, the second 22–50dp at the
                // bottom right; they overlap by 6dp and the second is drawn last, so it lies on
                // top.
                ic1.setBounds(0, 0, ViewUtils.dipToPixels(context, 50 - 22), ViewUtils.dipToPixels(context, 50 - 22));
                ic2.setBounds(ViewUtils.dipToPixels(context, 50 - 28), ViewUtils.dipToPixels(context, 50 - 28), ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 50));

                Bitmap tmp = Bitmap.createBitmap(ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 50), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tmp);
                ic1.draw(canvas);
                ic2.draw(canvas);

                thread.conversationImage = new BitmapDrawable(context.getResources(), tmp);
                thread.mContactsLoaded = true;

                break;
            case 3:

                BitmapDrawable ic03 = thread.contacts.get(0).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                BitmapDrawable ic11 = thread.contacts.get(1).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                BitmapDrawable ic22 = thread.contacts.get(2).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);

                // Three avatars: two 25dp tiles across the top half and a third centred under
                // them, from 12dp to 38dp across and 25dp to 50dp down.
                ic03.setBounds(0, 0, ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 25));
                ic11.setBounds(ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 0), ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 25));
                ic22.setBounds(ViewUtils.dipToPixels(context, 50 - 38), ViewUtils.dipToPixels(context, 50 - 25), ViewUtils.dipToPixels(context, 50 - 12), ViewUtils.dipToPixels(context, 50));

                Bitmap tmp1 = Bitmap.createBitmap(ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 50), Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(tmp1);
                ic03.draw(canvas2);
                ic11.draw(canvas2);
                ic22.draw(canvas2);

                thread.conversationImage = new BitmapDrawable(context.getResources(), tmp1);
                thread.mContactsLoaded = true;

                break;
            case 4:

                BitmapDrawable ic001 = thread.contacts.get(0).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                BitmapDrawable ic111 = thread.contacts.get(1).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                BitmapDrawable ic222 = thread.contacts.get(2).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);
                BitmapDrawable ic333 = thread.contacts.get(3).getContactImage(context, thread.unknownDrawable, thread.unknownTextColor, hasMultiplePeople);

                // Four avatars form a 2×2 grid of 25dp quadrants, filled left to right, top to
                // bottom.
                ic001.setBounds(0, 0, ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 25));
                ic111.setBounds(ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 0), ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 25));
                ic222.setBounds(ViewUtils.dipToPixels(context, 0), ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 50));
                ic333.setBounds(ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 25), ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 50));

                Bitmap tmp11 = Bitmap.createBitmap(ViewUtils.dipToPixels(context, 50), ViewUtils.dipToPixels(context, 50), Bitmap.Config.ARGB_8888);
                Canvas canvas11 = new Canvas(tmp11);
                ic001.draw(canvas11);
                ic111.draw(canvas11);
                ic222.draw(canvas11);
                ic333.draw(canvas11);

                thread.conversationImage = new BitmapDrawable(context.getResources(), tmp11);
                thread.mContactsLoaded = true;

                break;
        }
    }

    /**
     * Runs contact loading and image composition off the main thread, then refreshes the row at
     * the position captured when this was scheduled.
     */
    private void updateContactsInThread(final Context context, final ConversationsAdapter adapter, final int position, final MessageThread thread) {

        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateContactsInThreadSync(context, thread);
                processImageFromContacts(context, thread);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Exceptions from evictAll are printed and swallowed, so clearing never throws to the caller.
     */
    public void clear() {
        try {
            mCachedThreads.evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one thread; an id that is not cached is ignored.
     */
    public void clear(int threadId) {
        mCachedThreads.remove(threadId);
    }

    /**
     * Returns null on a miss; a hit marks the entry most recently used.
     */
    public MessageThread get(int threadnum) {
        return mCachedThreads.get(threadnum);
    }

    /**
     * The cursor must be positioned on a thread row. On a hit the MMS check can be scheduled
     * again: mLastMessageChecked is set only when a check ends, so rebinding the row while the
     * first check is still running starts another.
     */
    public MessageThread get(Context context, final ConversationsAdapter adapter, Cursor cursor, final int position) {
        int threadnum = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        final MessageThread messageThread = get(threadnum);
        if (messageThread == null) {
            return cacheThread(context, adapter, threadnum, position, cursor);
        } else {
            if (TextUtils.isEmpty(messageThread.snippet) && !messageThread.mLastMessageChecked) {
                seeIfLastMessageIsAnMms(context, adapter, messageThread, position);
            }
            return messageThread;
        }
    }

    /**
     * Recomposes the avatar from contacts already on the thread without reloading them; the
     * listener is called on the main thread.
     */
    public void getContactImageForThread(final Context context, final MessageThread thread, final ContactImageListener listener) {

        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                processImageFromContacts(context, thread);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.contactImageRetrieved();
                    }
                });
            }
        });
    }

    /**
     * Bypasses the cache: the thread is built from a fresh query and is not stored. If no row
     * matches, the thrown exception is logged to Mint and the callback is never called.
     */
    public void getFresh(final Context context, final long threadId, final RetrieveConversation conversation) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MessageThread messageThread = null;

                Cursor cursor = null;
                try {
                    cursor = SqliteWrapper.query(context, context.getContentResolver(), ConversationsAdapterWithCallbacks.sAllThreadsUri, null, "_id=?", new String[]{Long.toString(threadId)}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        messageThread = getThread(context, cursor);
                        // Contacts and name are loaded synchronously here because this already
                        // runs on the executor.
                        messageThread = updateContactsInThreadSync(context, messageThread);
                    }

                    if (messageThread == null) {
                        throw new NullPointerException("No thread found for threadId");
                    }

                    final MessageThread finalMessageThread = messageThread;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            conversation.onConversationRetrieved(finalMessageThread);
                        }
                    });

                } catch (Exception e) {
                    Mint.logException(e);
                    e.printStackTrace();
                } finally {
                    // The cursor is closed only after the callback is posted; the posted thread no
                    // longer reads from the cursor.
                    closeCursor(cursor);
                }
            }
        });
    }

    /**
     * Builds a new thread from the current row only, with no contact lookup and no caching.
     */
    public MessageThread getThread(Context context, Cursor cursor) {
        MessageThread messageThread = new MessageThread();
        return fillThread(context, messageThread, cursor);
    }

    /**
     * Appends each contact name and ", " to the thread's existing name, then cuts the last
     * delimiter. For names A and B from an empty start: "A, B, " is 6 characters, so 2 are cut,
     * giving "A, B". With no contacts and an empty name nothing is cut.
     */
    public void processNameFromContacts(MessageThread thread) {
        for (Contact contact : thread.contacts) {
            thread.name += contact.getName() + DELIMITER;
        }

        if (thread.name.length() > 2) {
            thread.name = thread.name.substring(0, thread.name.length() - DELIMITER.length());
        }

        thread.name = thread.name.trim();
    }

    public void seeIfLastMessageIsAnMms(final Context context, final ConversationsAdapter adapter, final MessageThread thread, final int position) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                seeIfLastMessageIsAnMmsSync(context, adapter, thread, position);
            }
        });
    }

    /**
     * Inspects the row the message query returns last for this thread. Any exception is swallowed,
     * including a null cursor failing at moveToLast, and the finally block still marks the thread
     * as checked so it is not retried.
     */
    public void seeIfLastMessageIsAnMmsSync(Context context, final ConversationsAdapter adapter, final MessageThread thread, final int position) {
        Uri uri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, thread.id);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ThreadAdapterWithCallbacks.PROJECTION, null, null, null);
            if (cursor.moveToLast()) {
                String transportType = cursor.getString(cursor.getColumnIndex("transport_type"));
                if (transportType.equals("mms")) {

                    int messageId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

                    // MMS parts are loaded synchronously through ThreadCache, so this must stay
                    // off the main thread.
                    ArrayList parts = ThreadCache.sInstance.getMmsPartsSync(context, messageId);

                    boolean shouldNotifyDataSetChanged = false;

                    // Single-part message: the preview is chosen by priority image, then video,
                    // then audio, then contact card, and a text part replaces the snippet.
                    if (!MmsViewProcessing.isMultiPart(parts)) {
                        if (MmsViewProcessing.attachmentsContainsImage(parts)) {
                            thread.mmsPreview = SquareManager.sInstance.getImageFromUri(context, MmsViewProcessing.getImagePartUri(parts));
                            thread.showMmsImagePreview = true;

                            shouldNotifyDataSetChanged = true;
                        } else if (MmsViewProcessing.attachmentsContainsVideo(parts)) {
                            thread.mmsPreview = SquareManager.sInstance.getImageFromResourceId(context, R.drawable.image_preview_video);
                            thread.showMmsImagePreview = true;

                            shouldNotifyDataSetChanged = true;
                        } else if (MmsViewProcessing.attachmentsContainsAudio(parts)) {
                            thread.mmsPreview = SquareManager.sInstance.getImageFromResourceId(context, R.drawable.image_preview_audio);
                            thread.showMmsImagePreview = true;

                            shouldNotifyDataSetChanged = true;
                        } else if (MmsViewProcessing.attachmentsContainsContact(parts)) {
                            thread.mmsPreview = SquareManager.sInstance.getImageFromResourceId(context, R.drawable.attach_contact);
                            thread.showMmsImagePreview = true;

                            shouldNotifyDataSetChanged = true;
                        } else {
                            thread.showMmsImagePreview = false;
                        }

                        if (MmsViewProcessing.attachmentsContainsText(parts)) {
                            thread.snippet = MmsViewProcessing.getTextAttachment(parts);
                            shouldNotifyDataSetChanged = true;
                        }
                    } else {
                        // Multi-part message: no image preview; the snippet becomes the text part
                        // followed by " (" plus the MMS label and ")", or the MMS label alone when
                        // there is no text.
                        thread.showMmsImagePreview = false;
                        if (MmsViewProcessing.attachmentsContainsText(parts)) {
                            thread.snippet = MmsViewProcessing.getTextAttachment(parts) + " (" + context.getString(R.string.mms) + ")";
                            shouldNotifyDataSetChanged = true;
                        } else {
                            thread.snippet = context.getString(R.string.mms);
                            shouldNotifyDataSetChanged = true;
                        }
                    }

                    // The adapter may be null, as when the caller only wants the thread fields
                    // updated; then no row refresh is posted.
                    if (shouldNotifyDataSetChanged && adapter != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(position);
                            }
                        });
                    }
                } else {
                    // The latest message is not MMS, so any preview left from an earlier check is
                    // cleared.
                    thread.showMmsImagePreview = false;
                    thread.mmsPreview = null;
                }
            }
        } catch (Exception e) {
            // The preview stays as it is when the last message can't be read.
        } finally {
            closeCursor(cursor);
            // Set even after a failure, which stops get and cacheThread from scheduling the check
            // again for this thread.
            thread.mLastMessageChecked = true;
        }
    }

    /**
     * Number of threads currently cached, at most 500.
     */
    public int size() {
        return mCachedThreads.size();
    }

    /**
     * Stores or replaces the entry under the given key, which becomes the most recently used.
     */
    public void update(int threadnum, MessageThread newThreadValue) {
        mCachedThreads.put(threadnum, newThreadValue);
    }

    /**
     * Runs on the caller's thread. The placeholder color is refreshed first because
     * getContactImage receives unknownDrawable when composing the avatar; the result is stored
     * under thread.id.
     */
    public void updateCahedConversationImage(Messager context, MessageThread thread) {
        updateUnknownDrawable(context, thread);
        processImageFromContacts(context, thread);
        update(thread.id, thread);
    }

    /**
     * Resolves recipient ids to addresses and appends one synchronously loaded contact per
     * address, so a second call on the same thread adds duplicate contacts and repeats the names.
     * Failures are logged to Mint and swallowed, returning the thread partly filled.
     */
    public MessageThread updateContactsInThreadSync(Context context, MessageThread thread) {
        try {
            ArrayList<String> numbers = RecipientIdCache.sInstance.getAddresses(thread.ids);

            for (String number : numbers) {
                Contact contact = ContactsCache.sInstance.getSync(context, number);
                thread.contacts.add(contact);
            }
            processImageFromContacts(context, thread);
            processNameFromContacts(thread);
        } catch (Exception e) {
            Mint.logException(e);
            e.printStackTrace();
        }

        return thread;
    }

    /**
     * Same color rule as fillThread: a stored color of -1 falls back to the primary color, and the
     * text color is picked to contrast with it.
     */
    public void updateUnknownDrawable(Context context, MessageThread thread) {
        thread.unknownDrawable = new ColorDrawable(Preferences.sInstance.getContactColor(thread.id, false) == -1 ? BaseActivity.mColorPrimary : Preferences.sInstance.getContactColor(thread.id, false));
        thread.unknownTextColor = ViewUtils.getColorWithReasonableContrast(thread.unknownDrawable.getColor());
    }
}
