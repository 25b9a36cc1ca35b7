package com.project.materialmessaging.fragments.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.fragments.classes.MessageThread;

/**
 * A tap on a contact's photo shows that contact, or offers to add the number when it is not one
 * yet. A conversation's photo stands for its contact only when it has exactly one.
 */
public class ContactPhotoClickListener implements View.OnClickListener {

    private final Activity mActivity;
    private Contact mContact;
    private MessageThread mThread;

    public ContactPhotoClickListener(Activity activity) {
        mActivity = activity;
    }

    public void setContact(Contact contact) {
        mContact = contact;
        // The two setters clear each other, so only the latest call decides what a tap opens.
        mThread = null;
    }

    /**
     * The thread's contacts load later, so they are read when the photo is tapped.
     */
    public void setThread(MessageThread thread) {
        mThread = thread;
        mContact = null;
    }

    @Override
    public void onClick(View v) {
        // A set thread always wins over a contact. A group, or a thread whose contacts are not
        // loaded yet, gives no contact, and the tap does nothing.
        Contact contact = mThread == null ? mContact
                : mThread.contacts.size() == 1 ? mThread.contacts.get(0) : null;
        if (contact != null) {
            // The number goes in as a tel uri, which the contacts app shows as a contact or offers
            // to save.
            mActivity.startActivity(new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                    Uri.fromParts("tel", contact.getNumber(), null)));
        }
    }
}
