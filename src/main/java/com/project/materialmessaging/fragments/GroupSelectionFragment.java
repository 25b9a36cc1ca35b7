/*
 * Lets the user pick contacts from a list passed in the arguments and adds each checked contact as
 * a chip in the activity's chip field. onCreateDialog shows each contact as name, label and number
 * on three lines and tracks check state in mCheckedItems. onSaveInstanceState stores that array so
 * a recreated dialog restores it. Pressing OK hands the array to populateChips, which looks up
 * photos on the shared executor and posts each chip to the main thread.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.ContactUtils;

import java.util.ArrayList;

public class GroupSelectionFragment extends DialogFragment {

    private static final String CONTACTS = "CONTACTS";
    private static final String CHECKED_CONTACTS = "CHECKED_CONTACTS";

    Messager mActivity;
    ArrayList mContacts;
    /**
     * Holds one entry per contact, at the same index as in mContacts and in the displayed list.
     */
    boolean[] mCheckedItems;
    Handler mHandler;

    public GroupSelectionFragment() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static GroupSelectionFragment newInstance(ArrayList contacts) {
        GroupSelectionFragment groupSelectionFragment = new GroupSelectionFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(CONTACTS, contacts);

        groupSelectionFragment.setArguments(arguments);

        return groupSelectionFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (Messager) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The contacts are read back as a parcelable ArrayList, matching how newInstance stored
        // them.
        mContacts = getArguments().getParcelableArrayList(CONTACTS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> displayContacts = new ArrayList<>();

        for (int i = 0; i < mContacts.size(); i++) {
            Contact contact = (Contact) mContacts.get(i);

            displayContacts.add(contact.getName() + "\n" + contact.mLabel + "\n" + contact.getNumber());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.contact_groups);

        // After recreation the saved array is reused, so earlier checks stay checked; otherwise
        // every entry starts false, for example {false, false, false} for three contacts.
        if (savedInstanceState != null) {
            mCheckedItems = (boolean[]) savedInstanceState.getSerializable(CHECKED_CONTACTS);
        }
        else {
            mCheckedItems = new boolean[displayContacts.size()];
        }

        builder.setMultiChoiceItems(displayContacts.toArray(new CharSequence[displayContacts.size()]), mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Keeps the array in step with the dialog's check state so it can be saved and
                // later passed to populateChips.
                mCheckedItems[which] = isChecked;
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                populateChips(mCheckedItems);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the array under CHECKED_CONTACTS, the same key onCreateDialog reads from
        // savedInstanceState on recreation.
        outState.putSerializable(CHECKED_CONTACTS, mCheckedItems);

        super.onSaveInstanceState(outState);
    }

    /**
     * Walks the contacts in order. With items 0 and 2 of three contacts checked, two photo lookups
     * run, each followed by a 50 ms pause, and two chips are posted in that order.
     */
    final void populateChips(final boolean[] checkedItems) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mContacts.size(); i++) {
                    final Contact contact = (Contact) mContacts.get(i);

                    if (checkedItems[i]) {
                        // Converts the contact's person id to an int for the photo lookup, which
                        // runs on the executor thread rather than the main thread.
                        final Uri uri = ContactUtils.photoUriFromContactId(mActivity, Long.valueOf(contact.mPersonId).intValue(), false, true);

                        SystemClock.sleep(50);

                        // The chip widget is touched only on the main thread through the Handler;
                        // the threshold is set to 0 before each submit, and the chip text takes
                        // the form "(label) name".
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.mChips.setThreshold(0);
                                mActivity.mChips.submitItem("(" + contact.mLabel + ") " + contact.getName(), contact.getNumber(), uri);
                            }
                        });
                    }
                }
            }
        });
    }

    public void show(Messager activity) {
        try {
            super.show(activity.getSupportFragmentManager(), SignatureFragment.class.getSimpleName());
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
