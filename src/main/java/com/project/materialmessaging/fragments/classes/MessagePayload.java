package com.project.materialmessaging.fragments.classes;

import com.project.materialmessaging.classes.Contact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One message ready to send, captured when the user pressed send. It travels through the send
 * confirmation (ConfirmFragment keeps it in its arguments), so it is Serializable. Whether it
 * goes as MMS was decided by the sender (MessageManager.isMmsMessage); an SMS goes to the number
 * of its single recipient.
 */
public class MessagePayload implements Serializable {

    /**
     * Every field must itself be Serializable for the payload to survive the confirmation's
     * arguments, so Contact has to stay Serializable.
     */
    public String mMessage;
    public int mLineCount;
    public boolean mIsMmsMessage;
    public byte[] mAttachmentBytes;
    public String mAttachmentMime;
    public ArrayList<Contact> mContacts;
    public int mThreadId;
    public String mName;
    public MessageThread.Type mType;

    public MessagePayload(String message, int lineCount, boolean isMmsMessage, byte[] attachmentBytes,
                          String attachmentMime, ArrayList<Contact> contacts, int threadId,
                          String name, MessageThread.Type type) {
        mMessage = message;
        mLineCount = lineCount;
        mIsMmsMessage = isMmsMessage;
        mAttachmentBytes = attachmentBytes;
        mAttachmentMime = attachmentMime;
        mContacts = contacts;
        mThreadId = threadId;
        mName = name;
        mType = type;
    }

    /**
     * The number an SMS goes to: the first recipient's, or "" with none.
     */
    public String getSmsPhoneNumber() {
        // No recipients give an empty string rather than an exception; any recipient after the
        // first is ignored here.
        return mContacts.isEmpty() ? "" : mContacts.get(0).getNumber();
    }
}
