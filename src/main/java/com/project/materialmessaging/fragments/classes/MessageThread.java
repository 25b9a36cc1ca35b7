package com.project.materialmessaging.fragments.classes;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.project.materialmessaging.classes.Contact;

import java.util.ArrayList;

/**
 * One conversation as the list and the thread screen show it. It is also the event that opens a
 * thread: posted on the EventBus, ThreadFragment takes it up according to its type.
 */
public class MessageThread implements Parcelable {

    public enum Type {
        EXISTING_THREAD, TEMP_THREAD, SEND_TO_WITH_URI, SEND_TO_WITH_TEXT, SENDTO
    }

    /**
     * A new thread has no telephony id yet: -1.
     */
    public Type type = Type.TEMP_THREAD;
    /**
     * Two threads not yet saved both keep -1 and so compare equal, with the same hash code.
     */
    public int id = -1;
    public int position;
    public long date;
    public int messageCount;
    public String snippet = "";
    public int read;
    public int error;
    public String ids = "";
    public String name = "";
    public ArrayList<Contact> contacts = new ArrayList<>();

    public ColorDrawable unknownDrawable;
    public int unknownTextColor;
    public BitmapDrawable conversationImage;
    public boolean mContactsLoaded;
    public Bitmap mmsPreview;
    public boolean showMmsImagePreview;
    public boolean mLastMessageChecked;

    /**
     * What an intent handed in to send (Messager): text, an address, or a media uri and its mime.
     */
    public String sendToMessage = "";
    public String sendToAddress = "";
    public String sendToMime;
    public Uri sendToUri;

    /**
     * Id of a message to scroll to once the thread is shown (a search result); -1 for none.
     */
    public long prescrollToMessage = -1;

    public MessageThread() {
    }

    public boolean isExistingThread() {
        return type == Type.EXISTING_THREAD;
    }

    public boolean isGroup() {
        return contacts.size() > 1;
    }

    /**
     * The number an SMS goes to: the first contact's, or "" while the thread has none.
     */
    public String getSmsPhoneNumber() {
        return contacts.isEmpty() ? "" : contacts.get(0).getNumber();
    }

    /**
     * One number per contact, in contact order; a thread with no contacts gives an empty list.
     */
    public ArrayList<String> getTelephones() {
        ArrayList<String> telephones = new ArrayList<>();
        for (Contact contact : contacts) {
            telephones.add(contact.getNumber());
        }
        return telephones;
    }

    /**
     * True when a newer reading of the same thread shows something the list draws differently.
     */
    public boolean needsUpdate(MessageThread newThread) {
        // Name, contacts and images are not compared, so a change only in those gives false.
        return date != newThread.date || messageCount != newThread.messageCount
                || read != newThread.read || error != newThread.error
                || position != newThread.position || !TextUtils.equals(snippet, newThread.snippet);
    }

    /**
     * Takes the row values of a newer reading, keeping the loaded contacts and images. The last
     * message is checked again, as it may now be an MMS.
     */
    public void update(MessageThread newThread) {
        position = newThread.position;
        date = newThread.date;
        messageCount = newThread.messageCount;
        snippet = newThread.snippet;
        read = newThread.read;
        error = newThread.error;
        mLastMessageChecked = newThread.mLastMessageChecked;
    }

    /**
     * The same conversation is equal whatever its contents, so list diffs match threads by id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MessageThread && ((MessageThread) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals. As id is mutable, changing it while the
        // thread is in a hash set or map key loses it there.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by enum name, so renaming a constant stops parcels written before the rename
        // from being read.
        dest.writeString(type.name());
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeLong(date);
        dest.writeInt(messageCount);
        dest.writeString(snippet);
        dest.writeInt(read);
        dest.writeInt(error);
        dest.writeString(ids);
        dest.writeString(name);
        dest.writeTypedList(contacts);
        // A ColorDrawable cannot be written as is, so a flag goes first and 1 means a colour int
        // follows. Of the display fields only this colour and the text colour survive; images and
        // the loaded and checked flags come back at their defaults.
        dest.writeInt(unknownDrawable != null ? 1 : 0);
        if (unknownDrawable != null) {
            dest.writeInt(unknownDrawable.getColor());
        }
        dest.writeInt(unknownTextColor);
        dest.writeString(sendToMessage);
        dest.writeString(sendToAddress);
        dest.writeString(sendToMime);
        dest.writeParcelable(sendToUri, flags);
        dest.writeLong(prescrollToMessage);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    MessageThread(Parcel in) {
        // valueOf throws IllegalArgumentException for a name not in Type, so reading must start at
        // the same position writing did.
        type = Type.valueOf(in.readString());
        id = in.readInt();
        position = in.readInt();
        date = in.readLong();
        messageCount = in.readInt();
        snippet = in.readString();
        read = in.readInt();
        error = in.readInt();
        ids = in.readString();
        name = in.readString();
        // Fills the list made at declaration; Contact.CREATOR must read exactly what Contact
        // writes, or every later field is read from the wrong place.
        in.readTypedList(contacts, Contact.CREATOR);
        // The colour int is read only when the flag is 1, matching the write; otherwise all later
        // fields would shift by one int.
        if (in.readInt() == 1) {
            unknownDrawable = new ColorDrawable(in.readInt());
        }
        unknownTextColor = in.readInt();
        sendToMessage = in.readString();
        sendToAddress = in.readString();
        sendToMime = in.readString();
        // A null sendToUri is written as a null marker and reads back as null.
        sendToUri = in.readParcelable(Uri.class.getClassLoader());
        prescrollToMessage = in.readLong();
    }

    public static final Creator<MessageThread> CREATOR = new Creator<MessageThread>() {
        @Override
        public MessageThread createFromParcel(Parcel in) {
            return new MessageThread(in);
        }

        @Override
        public MessageThread[] newArray(int size) {
            return new MessageThread[size];
        }
    };
}
