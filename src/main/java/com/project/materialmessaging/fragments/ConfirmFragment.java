/*
 * Shows a confirmation dialog for one of several actions (deleting a thread, a conversation,
 * selected conversations or selected messages, placing a call, confirming a repeated send, or
 * randomizing conversation colors) and runs that action when the positive button is pressed. Each
 * newInstance overload packs the action type and its data into the fragment arguments. onCreate
 * unpacks them into fields, and onCreateDialog builds the title, message and buttons from the
 * type, while the button listeners read those same fields. Some actions run directly through
 * utility classes; others are posted as events on the default EventBus for a subscriber elsewhere
 * to carry out. The host activity must be a Messager, since onAttach casts it.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.fragments.classes.DeleteAllSelectedConversations;
import com.project.materialmessaging.fragments.classes.DeleteAllSelectedMessages;
import com.project.materialmessaging.fragments.classes.DeleteAllUnlockedMessages;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.fragments.classes.SendConfirm;
import com.project.materialmessaging.utils.DeleteUtils;
import com.project.materialmessaging.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ConfirmFragment extends DialogFragment {

    /**
     * Chooses the dialog text, the positive button label and the action run on confirmation;
     * RANDOMIZE is the only type that also gets a neutral button.
     */
    public enum ConfirmFragmentType {
        DELETE_THREAD, DELETE_CONVERSATION, MULTI_SELECT_DELETE_CONVERSATIONS, MULTI_SELECT_DELETE, CALL, SEND_CONFIRM, RANDOMIZE
    }

    /**
     * Argument keys shared by the newInstance overloads and onCreate; a value written under one
     * key must be read back under the same key.
     */
    private static final String TYPE = "TYPE";
    private static final String THREAD_ID = "THREAD_ID";
    private static final String TITLE = "TITLE";
    private static final String MESSAGE_COUNT = "MESSAGE_COUNT";
    private static final String TELEPHONE = "TELEPHONE";
    private static final String THREAD_IDS = "THREAD_IDS";
    private static final String MESSAGE_PAYLOAD = "MESSAGE_PAYLOAD";
    private static final String MESSAGE_URIS = "MESSAGE_URIS";

    /**
     * Set in onAttach and used both as the dialog context and as the context passed to the delete
     * and color utilities, so the dialog must not be built before attachment.
     */
    Messager mActivity;

    ConfirmFragmentType mConfirmFragmentType;
    int mThreadId;
    ArrayList mMessageUris;
    ArrayList mThreadIds;
    MessagePayload mPayload;
    String mTelephone;

    private String mTitle;

    /**
     * These defaults are replaced in onCreate by whatever the arguments hold, so a key the chosen
     * overload did not write ends up null for strings and serializables and 0 for the thread id,
     * not these values.
     */
    public ConfirmFragment() {
        mConfirmFragmentType = ConfirmFragmentType.DELETE_THREAD;
        mThreadId = -1;
        mThreadIds = new ArrayList();
        mMessageUris = new ArrayList();
        mTelephone = "";
        mTitle = "";
    }

    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    /**
     * Stores a thread id and a message count; among the dialog branches, only MULTI_SELECT_DELETE
     * reads the count.
     */
    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType, int threadId, int messageCount) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);
        arguments.putInt(THREAD_ID, threadId);
        arguments.putInt(MESSAGE_COUNT, messageCount);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType, int threadId, String title) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);
        arguments.putInt(THREAD_ID, threadId);
        arguments.putString(TITLE, title);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    /**
     * Carries the selected message URIs together with their thread id, which the
     * MULTI_SELECT_DELETE action posts in a single DeleteAllSelectedMessages event.
     */
    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType, int threadId, ArrayList messageUris, int messageCount) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);
        arguments.putInt(THREAD_ID, threadId);
        arguments.putSerializable(MESSAGE_URIS, messageUris);
        arguments.putInt(MESSAGE_COUNT, messageCount);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    /**
     * The telephone string is appended to "tel:" when the CALL action is confirmed.
     */
    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType, String telephone) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);
        arguments.putString(TELEPHONE, telephone);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    /**
     * The payload is passed to a SendConfirm event when SEND_CONFIRM is confirmed.
     */
    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType, String title, MessagePayload payload) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);
        arguments.putString(TITLE, title);
        arguments.putSerializable(MESSAGE_PAYLOAD, payload);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    /**
     * Carries the thread ids that MULTI_SELECT_DELETE_CONVERSATIONS posts in a
     * DeleteAllSelectedConversations event.
     */
    public static ConfirmFragment newInstance(ConfirmFragmentType confirmFragmentType, ArrayList threadIds, int messageCount) {
        ConfirmFragment confirmFragment = new ConfirmFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, confirmFragmentType);
        arguments.putSerializable(THREAD_IDS, threadIds);
        arguments.putInt(MESSAGE_COUNT, messageCount);

        confirmFragment.setArguments(arguments);

        return confirmFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity is not a Messager.
        mActivity = (Messager) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads every key whatever the type; Bundle returns null for an absent string or
        // serializable and 0 for an absent int.
        mConfirmFragmentType = (ConfirmFragmentType) getArguments().getSerializable(TYPE);
        mThreadId = getArguments().getInt(THREAD_ID);
        mThreadIds = (ArrayList) getArguments().getSerializable(THREAD_IDS);
        mTelephone = getArguments().getString(TELEPHONE);
        mTitle = getArguments().getString(TITLE);
        mPayload = (MessagePayload) getArguments().getSerializable(MESSAGE_PAYLOAD);
        mMessageUris = (ArrayList) getArguments().getSerializable(MESSAGE_URIS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Delete is the default positive label; the CALL, SEND_CONFIRM and randomize branches swap
        // in their own label.
        int positiveButtonStringId = R.string.delete;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.GeneralAlertDialogStyle);

        // Each branch of the switch below calls setTitle again, which replaces any title set here.
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }

        switch (mConfirmFragmentType) {
            case DELETE_THREAD: {
                builder.setMessage(R.string.confirm_delete_conversation);
                builder.setTitle(R.string.confirm_delete);
            }
            break;

            case DELETE_CONVERSATION: {
                builder.setMessage(R.string.confirm_delete_conversation);
                builder.setTitle(R.string.confirm_delete);
            }
            break;

            case MULTI_SELECT_DELETE_CONVERSATIONS: {
                builder.setMessage(R.string.confirm_delete_conversations);
                builder.setTitle(R.string.confirm_delete);
            }
            break;

            case MULTI_SELECT_DELETE: {
                // The selected-messages string is a format pattern; with a MESSAGE_COUNT of 3, the
                // number 3 is substituted into it.
                builder.setMessage(String.format(mActivity.getString(R.string.confirm_delete_messages_selected), getArguments().getInt(MESSAGE_COUNT)));
                builder.setTitle(R.string.confirm_delete);
            }
            break;

            case CALL: {
                positiveButtonStringId = R.string.call;
                builder.setTitle(R.string.confirm_phone_call);
                builder.setMessage(R.string.calling_this_number);
            }
            break;

            case SEND_CONFIRM: {
                positiveButtonStringId = android.R.string.ok;
                builder.setTitle(R.string.send_next_message);
                builder.setMessage(R.string.confirm_okay_to_send_again);
            }
            break;

            // The empty RANDOMIZE block has no break, so control falls into default, and RANDOMIZE
            // shows the randomize title, message and button label.
            case RANDOMIZE: {
            }

            default: {
                builder.setTitle(R.string.randomize);
                builder.setMessage(R.string.confirm_randomize);
                positiveButtonStringId = R.string.randomize_all;
            }
        }

        // The listener reads the fields at click time, so the action follows the type and data
        // loaded in onCreate.
        builder.setPositiveButton(positiveButtonStringId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (mConfirmFragmentType) {
                        case DELETE_CONVERSATION: {
                            // Deletes immediately through DeleteUtils, whereas DELETE_THREAD below
                            // only posts an event for a subscriber to act on.
                            DeleteUtils.deleteAllUnlockedMessages(mActivity, mThreadId);
                        }
                        break;

                        case DELETE_THREAD: {
                            EventBus.getDefault().post(new DeleteAllUnlockedMessages(mThreadId));
                        }
                        break;

                        case MULTI_SELECT_DELETE_CONVERSATIONS: {
                            EventBus.getDefault().post(new DeleteAllSelectedConversations(mThreadIds));
                        }
                        break;

                        case MULTI_SELECT_DELETE: {
                            EventBus.getDefault().post(new DeleteAllSelectedMessages(mMessageUris, mThreadId));
                        }
                        break;

                        case CALL: {
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // and Android requires the call-phone permission for it.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTelephone));
                            startActivity(intent);
                        }
                        break;

                        case SEND_CONFIRM: {
                            EventBus.getDefault().post(new SendConfirm(mPayload));
                        }
                        break;

                        case RANDOMIZE: {
                            ResourceUtils.randomizeConversationColors(mActivity);
                        }
                        break;
                    }
                }
            }
        );

        // With a null listener, the negative button only dismisses the dialog.
        builder.setNegativeButton(android.R.string.no, null);

        // Only RANDOMIZE gets a neutral button, and it clears the conversation colors instead of
        // randomizing them.
        switch (mConfirmFragmentType) {
            case RANDOMIZE:
                builder.setNeutralButton(R.string.methods_clear, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ResourceUtils.clearConversationColors(mActivity);
                    }
                });
                break;
        }

        Dialog dialog = builder.create();

        // The animation style is set on the window attributes of the created dialog, so it applies
        // to this dialog's window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MessagerDialogAnimation;

        return dialog;
    }

    /**
     * Shows the dialog tagged with this class's simple name; if the fragment manager throws
     * IllegalStateException, as it does after the activity's state has been saved, the trace is
     * printed and nothing is shown.
     */
    public void show(Messager activity) {
        try {
            super.show(activity.getSupportFragmentManager(), ConfirmFragment.class.getSimpleName());
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
