/*
 * Persists one unsent message draft per conversation as a file in the app's private files
 * directory, named DRAFT plus the thread id, so thread 42 uses DRAFT42. Saving and loading run on
 * the shared background pool, and the nested Draft class is turned into bytes through its
 * Parcelable form. Loading consumes the draft: a non-empty one is deleted after it is read and
 * then handed to the callback on the main thread. Callbacks run only on success; errors are
 * printed and the caller hears nothing. init must supply the context before any other call.
 */
package com.project.materialmessaging.managers;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.utils.ParcelableUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class DraftsManager {

    private static final String DRAFT = "DRAFT";
    public static DraftsManager sInstance = new DraftsManager();

    /**
     * Main-thread handler through which every callback is delivered.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    Context mContext;

    public void init(Application application) {
        mContext = application;
    }

    /**
     * Deletes on the pool and posts a conversation update even when no file existed.
     */
    public void clearDraft(final long threadId) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(mContext.getFilesDir(), DRAFT + threadId).delete();
                    EventBus.getDefault().post(new NotifyConversationUpdated());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other operations this runs on the calling thread, and it only checks that the
     * file is present, not that it holds content.
     */
    public boolean draftExists(long threadId) {
        final File file = new File(mContext.getFilesDir(), DRAFT + threadId);
        return file.exists();
    }

    public void getDraft(final long threadId, final GetDraftCallback callback) {
        ExecutorManager.mExecutor.execute(new Runnable() {

            // Kept as a field of the task so the posted inner runnable can read the parsed value;
            // it starts empty until the file is read.
            Draft draft = new Draft();

            @Override
            public void run() {
                try {
                    File file = new File(mContext.getFilesDir(), DRAFT + threadId);
                    if(file.exists()) {
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            draft = ParcelableUtil.unmarshall(ByteStreams.toByteArray(inputStream), Draft.CREATOR);
                        } finally {
                            inputStream.close();
                        }

                        // A file holding neither text nor attachment is left in place and no
                        // callback is made.
                        if (draft.exists()) {
                            // Deleted on this thread, so a draft saved after the callback runs
                            // cannot be deleted by a clear still waiting in the pool.
                            file.delete();
                            EventBus.getDefault().post(new NotifyConversationUpdated());
                            MmsWidgetProvider.notifyDatasetChanged(mContext);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDraftRetrieved(draft);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveDraft(final long threadId, final String message, final byte[] attachment, final String mimeType, final Uri rawUri, final boolean isNewMessageDraft, final Uri uriOfNewMessageDraft, final ArrayList contacts, final SaveDraftCallback saveDraftCallback) {
        // Both empty means there is nothing to keep, so any stored draft is removed instead.
        if (message.length() == 0 && attachment.length == 0) {
            clearDraft(threadId);
        } else {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isDraftNewMessage = isNewMessageDraft;
                        Uri uriOfNewMessage = uriOfNewMessageDraft;
                        File file = new File(mContext.getFilesDir(), DRAFT + threadId);
                        // When a draft already exists, its new-message flag and URI replace the
                        // passed ones, so these two values are fixed by the first save for a
                        // thread.
                        if(file.exists()) {
                            FileInputStream inputStream = new FileInputStream(file);
                            Draft draft;
                            try {
                                draft = ParcelableUtil.unmarshall(ByteStreams.toByteArray(inputStream), Draft.CREATOR);
                            } finally {
                                inputStream.close();
                            }
                            isDraftNewMessage = draft.isDraftNewMessage;
                            uriOfNewMessage = Uri.parse(draft.uriOfNewMessageDraft);
                        }

                        byte[] bytes = ParcelableUtil.marshall(new Draft(message, attachment, mimeType, rawUri, isDraftNewMessage, uriOfNewMessage, contacts));

                        // Has no effect if the file exists; the output stream below truncates it
                        // before writing.
                        file.createNewFile();
                        // Closer closes both streams in reverse order of registration, even when
                        // the copy throws.
                        Closer closer = Closer.create();
                        try {
                            ByteArrayInputStream inputStream = closer.register(new ByteArrayInputStream(bytes));
                            FileOutputStream outputStream = closer.register(new FileOutputStream(file));
                            ByteStreams.copy(inputStream, outputStream);
                            outputStream.flush();
                        } finally {
                            closer.close();
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveDraftCallback.onDraftSaved();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface GetDraftCallback {
        public void onDraftRetrieved(final Draft draft);
    }

    public interface SaveDraftCallback {
        public void onDraftSaved();
    }

    /**
     * Draft state in a form that survives the file round trip; every field starts non-null, so an
     * empty Draft is valid and reports that it does not exist.
     */
    public static class Draft implements Parcelable, Serializable {

        public String message = "";
        public byte[] attachment = new byte[0];
        public String mime = "";
        public String rawUri = "";
        public boolean isDraftNewMessage = false;
        public String uriOfNewMessageDraft = "";
        public ArrayList contacts = new ArrayList<>();

        public Draft() {

        }

        /**
         * Both URIs are stored as strings, so neither may be null here.
         */
        public Draft(final String message, final byte[] attachment, final String mime, final Uri rawUri, final boolean isDraftNewMessage, final Uri uriOfNewMessageDraft, final ArrayList contacts) {
            this.message = message;
            this.attachment = attachment;
            this.mime = mime;
            this.rawUri = rawUri.toString();
            this.isDraftNewMessage = isDraftNewMessage;
            this.uriOfNewMessageDraft = uriOfNewMessageDraft.toString();
            this.contacts = contacts;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; the array length comes
         * first so the byte buffer can be sized before it is filled.
         */
        Draft(Parcel parcel) {
            message = parcel.readString();
            attachment = new byte[parcel.readInt()];
            parcel.readByteArray(attachment);
            mime = parcel.readString();
            rawUri = parcel.readString();
            isDraftNewMessage = parcel.readInt() == 1;
            uriOfNewMessageDraft = parcel.readString();
            // Fills the list created by the field initializer and expects Contact entries.
            parcel.readTypedList(contacts, Contact.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(message);
            parcel.writeInt(attachment.length);
            parcel.writeByteArray(attachment);
            parcel.writeString(mime);
            parcel.writeString(rawUri);
            // Boolean stored as 1 or 0, matching the test for 1 when reading.
            parcel.writeInt(isDraftNewMessage ? 1 : 0);
            parcel.writeString(uriOfNewMessageDraft);
            parcel.writeTypedList(contacts);
        }

        public boolean exists() {
            return !TextUtils.isEmpty(message) || attachment.length > 0;
        }

        public static final Parcelable.Creator<Draft> CREATOR = new Creator<Draft>() {
            @Override
            public Draft createFromParcel(Parcel parcel) {
                return new Draft(parcel);
            }

            @Override
            public Draft[] newArray(int size) {
                return new Draft[size];
            }
        };
    }
}
