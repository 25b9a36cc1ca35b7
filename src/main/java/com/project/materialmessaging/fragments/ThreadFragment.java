/*
 * Shows one conversation in a loader-fed RecyclerView and runs the compose bar below it for text,
 * attachments, scheduled sends and drafts. Threads arrive as MessageThread bus events or from
 * saved state and go through processIncomingThreadRequest, which saves the previous draft, empties
 * the list and branches on thread type: existing threads load through loader 0 keyed by thread id,
 * new ones show recipient chips. A confirmed send runs processPostSendPressConfirm, which resolves
 * chips for new threads, then the editor fade in sendSmsOrMms, then MessageManager. mThread, the
 * adapter's cursor-change callbacks, mHandler and MessageManager's attachment fields are the state
 * these steps share.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.project.materialmessaging.MaterialJobScheduler;
import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.QuickReply;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.classes.MaterialLayoutManager;
import com.project.materialmessaging.classes.OnBackPressed;
import com.project.materialmessaging.classes.SmoothInterpolator;
import com.project.materialmessaging.classes.ThreadBackOverride;
import com.project.materialmessaging.fragments.adapters.FavoritesAdapterWithCallbacks;
import com.project.materialmessaging.fragments.adapters.GroupContactsAdapter;
import com.project.materialmessaging.fragments.adapters.GroupsAdapterWithCallbacks;
import com.project.materialmessaging.fragments.adapters.ThreadAdapter;
import com.project.materialmessaging.fragments.adapters.ThreadAdapterWithCallbacks;
import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;
import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.fragments.classes.DeleteAllSelectedMessages;
import com.project.materialmessaging.fragments.classes.DeleteAllUnlockedMessages;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.classes.ResetMmsAttachmentSwitcher;
import com.project.materialmessaging.fragments.classes.SendConfirm;
import com.project.materialmessaging.fragments.classes.ShowMmsAttachmentSwitcherAsLoading;
import com.project.materialmessaging.fragments.classes.ShowMmsPreview;
import com.project.materialmessaging.fragments.classes.ThreadUpdate;
import com.project.materialmessaging.listeners.GetContactsFromChips;
import com.project.materialmessaging.listeners.HideExtraOnScrollListener;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.ChipsManager;
import com.project.materialmessaging.managers.ContactsManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.managers.ScheduledMessagesManager;
import com.project.materialmessaging.mms.ContentType;
import com.project.materialmessaging.utils.AnimationUtils;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.DeleteUtils;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ThreadUtils;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Displays a message thread and handles composing and sending messages.
 */
public class ThreadFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        View.OnLongClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        ThreadBackOverride {
    /**
     * Request codes for startActivityForResult and onActivityResult. BACKGROUND and the crop
     * library's code are handled inside onActivityResult; any other code that reaches it,
     * including these attachment kinds, is handed to MessageManager.processMmsAttachmentSelection
     * with the thread id. processIncomingThreadRequest also reuses AUDIO, VIDEO, GIF, IMAGE and
     * CONTACT to replay a shared item through that same path.
     */
    public static final int IMAGE = 1;
    public static final int IMAGE_URL = 2;
    public static final int GIF = 3;
    public static final int VIDEO = 5;
    public static final int RECORD_AUDIO = 6;
    public static final int AUDIO = 7;
    public static final int CONTACT = 8;
    public static final int CAMERA_SHOT = 0;
    public static final int RINGTONE_PICKER = 9;
    public static final int BACKGROUND = 10;
    public static final int RECORD_VIDEO = 4;

    // These are the integers used to swap the views in the custom
    // view switcher used inside the ViewSwitcher to make the attach and send icons
    // spin around when we start and end those actions
    public static final int READY_TO_ATTACH = 0;
    public static final int ATTACHING = 1;
    /**
     * Child indices for mSendSwitcher, kept apart from the attach pair above. SENDING is shown by
     * mSendingDelayChecker once a send has been pending for 1000 ms, and the cursor-change
     * callback from enableSendingMode puts READY_TO_SEND back.
     */
    static final int READY_TO_SEND = 0;
    static final int SENDING = 1;

    /**
     * Milliseconds used for all four item-animator durations set in setupAdapter: add, move,
     * change and remove.
     */
    public static final int ITEM_ANIMATION = 250;
    public static final int RIPPLE_DRAWABLE_DELAY = 300;
    /**
     * Milliseconds sendSms waits before sending when the payload spans more than one line;
     * single-line payloads go out with no delay.
     */
    public static final int PADDING_ADJUSTMENT_DELAY = 750;

    /**
     * Bundle keys for the parceled MessageThread and the adapter's saved bundle, written in
     * onSaveInstanceState and read back in handleRestoredThreadState and setupAdapter.
     */
    private static final String SAVED_THREAD = "SAVED_THREAD";
    private static final String SAVED_ADAPTER_STATE = "SAVED_ADAPTER_STATE";

    /**
     * Duration in milliseconds of the editor fade-out that sendSmsOrMms plays before handing the
     * payload on.
     */
    public static final int SEND_TEXT_ANIMATION = 250;

    /**
     * These views are bound by ButterKnife.inject in onCreateView and nulled by ButterKnife.reset
     * in onDestroyView, so they only hold views between those two calls.
     */
    @InjectView(R.id.thread_fragment_list)
    public RecyclerView mList;

    @InjectView(R.id.thread_fragment_message_editor_container)
    LinearLayout mEditorContainer;

    @InjectView(R.id.thread_fragment_background)
    ImageView mThreadBackground;

    @InjectView(R.id.thread_fragment_attach_switcher)
    ViewSwitcher mAttachSwitcher;

    @InjectView(R.id.thread_fragment_attach_mms)
    ImageView mAttachMms;

    @InjectView(R.id.thread_fragment_compose_editor)
    public EditText mEditor;

    @InjectView(R.id.thread_fragment_remove_attachment)
    ImageView mRemoveAttachment;

    @InjectView(R.id.thread_fragment_rotate_attachment)
    ImageView mRotateAttachment;

    @InjectView(R.id.thread_fragment_mms_preview)
    public ImageView mMmsImagePreview;

    @InjectView(R.id.thread_fragment_send_switcher)
    ViewSwitcher mSendSwitcher;

    @InjectView(R.id.thread_fragment_send)
    ImageView mSend;

    @InjectView(R.id.thread_fragment_mms_preview_container)
    public LinearLayout mMmsImagePreviewContainer;

    @InjectView(R.id.thread_fragment_group_contacts)
    RecyclerView mGroupContacts;

    @InjectView(R.id.thread_fragment_group_contacts_container)
    FrameLayout mGroupContactsContainer;

    @InjectView(R.id.thread_fragment_attach_progress)
    ProgressBar mAttachProgressBar;

    @InjectView(R.id.thread_fragment_send_progress)
    ProgressBar mSendProgressBar;

    @InjectView(R.id.thread_fragment_message_option_separator)
    View mMessageSeparator;

    /**
     * Thread currently shown. isValidThread accepts it only when its id is not -1 and its type is
     * EXISTING_THREAD; processIncomingThreadRequest replaces it, handleRestoredThreadState
     * restores it, and a back press swaps in a fresh empty MessageThread.
     */
    public MessageThread mThread = new MessageThread();
    /**
     * Main-looper handler for UI work posted from executor threads and for delayed steps; because
     * mShowChips, mClearLoader and mSendingDelayChecker are posted on it, removeCallbacks on this
     * handler can cancel them before they run.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public ChipsManager mChipsManager;
    /**
     * Created in setupAdapter. Its skipStateChangeRequests flag is set during back presses and
     * multi-select to freeze auto-hiding, and cleared again when a thread opens or the group
     * contacts panel closes.
     */
    public HideExtraOnScrollListener mHideHelperScrollListener;
    public MaterialLayoutManager mLayoutManager;
    /**
     * Besides binding rows, this adapter is the LoaderCallbacks for loader 0, and it holds the
     * CursorChangeCallback list that enableSendingMode, handlePrescrollFromSearchSelection,
     * handleRestoreDraftSequence and setupAdapter add to, so each can react when fresh cursor data
     * arrives.
     */
    public ThreadAdapterWithCallbacks mAdapter;

    public GroupsAdapterWithCallbacks mContactGroupsAdapter;
    public FavoritesAdapterWithCallbacks mContactFavoritesAdapter;
    public GroupContactsAdapter mGroupAdapter;

    /**
     * Animates mList's bottom padding toward the editor container's height; built in onCreateView
     * once mList is bound and driven from onLayoutChange.
     */
    private AnimationUtils.PaddingAnimator mPaddingAnimator;

    /**
     * Set in onAttach by casting the host activity, so this fragment can only be hosted by a
     * Messager.
     */
    Messager mActivity;

    public ThreadFragment() {
    }

    public static ThreadFragment newInstance() {
        return new ThreadFragment();
    }

    /**
     * Posted 1000 ms after a send starts; it flips mSendSwitcher to SENDING only if no cursor
     * change arrives first, since the enableSendingMode callback removes it. A send whose cursor
     * update lands within that second never shows the SENDING child.
     */
    Runnable mSendingDelayChecker = new Runnable() {
        @Override
        public void run() {
            mSendSwitcher.setDisplayedChild(SENDING);
        }
    };

    // Ran when message was sent via send button
    final void clearMessage() {
        // Posting defers the clear to the main looper, so the editor is emptied on the UI thread
        // whatever thread calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditor.setText("");
            }
        });
    }

    /**
     * Empties the list at once by swapping in a DummyCursor and re-attaching the adapter, then
     * destroys loader 0 so the old thread's loader stops delivering rows. Any exception in these
     * steps is printed and swallowed, and the caller carries on.
     */
    final void clearMessages() {
        try {
            // Draw empty data
            mAdapter.swapCursor(new DummyCursor());
            mAdapter.notifyDataSetChanged();
            mList.setAdapter(mAdapter);
            // Stop listening for updates to old thread
            getLoaderManager().destroyLoader(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once the user has committed to sending. It stops saveDraft from storing the outgoing
     * text as a draft; enableSendingMode, or a failed chips lookup, clears it again.
     */
    boolean mPreSendingPrep = false;

    /**
     * Ends the pre-send phase: clearing mPreSendingPrep lets later saveDraft calls store text
     * again. The delayed checker and the cursor callback together decide whether the SENDING child
     * is ever shown.
     */
    private void enableSendingMode() {
        mPreSendingPrep = false;
        // Start this delayed so that message show up status is properly updated
        mHandler.postDelayed(mSendingDelayChecker, 1000);
        // The next cursor change cancels the pending checker and returns the switcher to
        // READY_TO_SEND, whether or not the checker had already fired.
        mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
            @Override
            public void onCursorChanged() {
                mHandler.removeCallbacks(mSendingDelayChecker);
                mSendSwitcher.setDisplayedChild(READY_TO_SEND);
            }
        });
    }

    /**
     * Concatenates the display names of the given contacts
     */
    final String getName(ArrayList<Contact> contacts) {
        // Names are joined with no separator: contacts named "Ann" and "Bob" give "AnnBob", and an
        // empty list gives "".
        String name = "";
        for (Contact contact : contacts) {
            name += contact.getName();
        }
        return name;
    }

    /**
     * Handle prescrolling from a search result, this must wait for the cursor data to be loaded
     * to ensure iterating through thread is successful
     */
    final void handlePrescrollFromSearchSelection() {
        // A prescrollToMessage of -1 means no search target, so nothing is registered; otherwise
        // the scan waits for a cursor because the rows only exist once the loader delivers.
        if (mThread.prescrollToMessage != -1) {
            mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
                @Override
                public void onCursorChanged() {
                    Cursor cursor = mAdapter.getCursor();
                    int count = mAdapter.getItemCount();
                    // Linear scan over every row comparing the _id column with the target; the
                    // first match is scrolled to and the loop stops. With no match the scroll
                    // position is left to the other callbacks.
                    for (int i = 0; i < count; i++) {
                        if (cursor.moveToPosition(i)
                                && cursor.getLong(cursor.getColumnIndex("_id")) == mThread.prescrollToMessage) {
                            mList.scrollToPosition(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Defers restoreDraft until the adapter reports new cursor data, so the draft for the opened
     * thread is fetched after its messages have loaded.
     */
    final void handleRestoreDraftSequence() {
        mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
            @Override
            public void onCursorChanged() {
                restoreDraft();
            }
        });
    }

    /**
     * Reads the parceled thread back on recreation; without saved state mThread becomes an empty
     * MessageThread and nothing is opened.
     */
    private void handleRestoredThreadState(Bundle savedInstanceState) {
        // Restore thread
        mThread = savedInstanceState != null
                ? (MessageThread) savedInstanceState.getParcelable(SAVED_THREAD)
                : new MessageThread();
        // Initialize a restored thread; a fresh start keeps the empty one unopened, so the
        // launcher shows the conversation list.
        if (savedInstanceState == null) {
            return;
        }
        // Posted rather than called directly because onCreateView builds mHideHelperScrollListener
        // and the adapter in setupAdapter, after this method returns; processIncomingThreadRequest
        // uses both, so running it now would reach a null scroll listener.
        mActivity.mMainViewPager.post(new Runnable() {
            @Override
            public void run() {
                processIncomingThreadRequest(mThread);
            }
        });
    }

    /**
     * Shared setup for every thread type that has no recipients yet: the editor tint is reset
     * (WHITE is the reset value in setEditorColors), title and overlays go back to defaults, the
     * thread page is displayed, and the chips appear after the configured animation delay.
     */
    private void handleThreadStartedWithoutRecipients() {
        setEditorColors(Color.WHITE);
        mActivity.clearTitleText(false);
        mActivity.setAppOverlaysToDefault();
        mHideHelperScrollListener.setDefault(true);

        // Slightly delay to show chips after being started
        mHandler.postDelayed(mShowChips, Preferences.sInstance.getAnimationDelay().milliseconds());

        mActivity.displayThread();
    }

    /**
     * Toolbar logic runs only when the view pager is on the thread page and the thread already
     * exists; new threads keep the title state set by handleThreadStartedWithoutRecipients.
     */
    private void handleToolbar() {
        if(threadOpen()){
            if (mThread.type == MessageThread.Type.EXISTING_THREAD)
                mActivity.processToolbarLogic();
        }
    }

    /**
     * Returns boolean indicating whether or not the MMS people previously showing
     */
    private boolean hideMmsPeople(boolean animate) {
        // Returns true when the group contacts panel was visible and is being hidden. The animated
        // path hides it after the fade, re-enables the scroll helper's state changes and refreshes
        // the menu unless the conversation list is showing; the immediate path only sets GONE.
        if (mGroupContactsContainer.getVisibility() == View.VISIBLE) {
            if (animate) {
                AnimationUtils.fadeOut(mGroupContactsContainer, new AnimationUtils.OnAnimationCompleteListener() {
                    @Override
                    public void animationComplete() {
                        mGroupContactsContainer.setVisibility(View.GONE);
                        if (mHideHelperScrollListener != null) {
                            mHideHelperScrollListener.skipStateChangeRequests = false;
                        }
                        if(!mActivity.isConversationsShowing()) {
                            mActivity.invalidateOptionsMenu();
                        }
                    }
                });
            } else {
                mGroupContactsContainer.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Only a valid existing thread is marked read through ThreadUtils; any other thread is
     * skipped.
     */
    private void markThreadRead() {
        if(!isValidThread()) {
            Class klass = ThreadFragment.this.getClass();
            klass.getSimpleName();
        } else {
            ThreadUtils.markRead(mActivity, mThread.id);
        }
    }

    /**
     * Resolves a raw address to a contact on the executor. A null or empty result leaves the
     * recipients untouched; otherwise only the first key of the map is passed to
     * RecipientLookupRunnable, which runs on that same executor thread.
     */
    private void populateRecipient(final String address) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Contact> contactMap = ContactsManager.sInstance.getSingleContact(mActivity, address);
                if (contactMap == null || contactMap.size() == 0) {
                    return;
                }
                new RecipientLookupRunnable(ThreadFragment.this, contactMap.keySet().iterator().next()).run();
            }
        });
    }

    /**
     * Opens the given thread. It first cancels any pending mClearLoader from an earlier back
     * press, since that runnable clears the list whenever mThread is an existing thread and would
     * otherwise wipe the thread opened here. The outgoing thread's draft is saved before mThread
     * is replaced.
     */
    private void processIncomingThreadRequest(MessageThread thread) {
        // Stop potential message reset
        mHandler.removeCallbacks(mClearLoader);
        // Begin listening for scrolls to ensure auto-hiding works as intended
        // After constructor auto hiding was disabled until first scroll to ensure menu items
        // showed when returning from previous thread for example
        mHideHelperScrollListener.skipStateChangeRequests = false;

        // Save draft after disabling scroll affects
        saveDraft(mActivity, mThread, mEditor, mChipsManager, mMmsImagePreviewContainer);

        // Replacement must follow saveDraft, which reads mThread's id, type and contacts for the
        // outgoing conversation.
        mThread = thread;

        mActivity.invalidateOptionsMenu();

        // Update title and reset any previous list info
        mChipsManager.clearChips();
        // Destroys loader 0 and blanks the list; for an existing thread the delayed
        // OpenThreadRunnable brings the data back.
        clearMessages();

        switch (mThread.type) {
            case EXISTING_THREAD:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "processIncomingThreadRequest", "EXISTING_THREAD");
                mAdapter.updateContactColor();

                // The stored contact color tints both the activity overlays and the attach and
                // send icons, so the compose bar matches the thread.
                mActivity.setAppOverlaysToThreadColor(Preferences.sInstance.getContactColor(mThread.id, false));
                setEditorColors(Preferences.sInstance.getContactColor(mThread.id, false));

                markThreadRead();

                mGroupAdapter.notifyDataSetChanged();
                mHideHelperScrollListener.setDefault(true);

                mActivity.setTitleText(mThread.name, true);

                // The group panel and chips left from a previous thread are hidden at once so none
                // of its recipients stay on screen.
                hideMmsPeople(false);
                mChipsManager.hideChips();

                NotificationManager.sInstance.clearRegularNotification(mThread.id);
                // After 300 ms the thread page, its background and contact image are shown, then
                // the prescroll and draft callbacks are registered before reloadAdapter, so they
                // are in place when the new cursor arrives.
                mHandler.postDelayed(new OpenThreadRunnable(this), 300);

                break;
            case TEMP_THREAD:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "processIncomingThreadRequest", "TEMP_THREAD");
                handleThreadStartedWithoutRecipients();
                break;
            case SEND_TO_WITH_URI:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "processIncomingThreadRequest", "SEND_TO_WITH_URI");
                // The intent carries only the shared URI, so to onActivityResult below it looks
                // like a picker result.
                Intent intent = new Intent();
                intent.setData(mThread.sendToUri);

                Class clazz = ThreadFragment.this.getClass();
                clazz.getSimpleName();
                new StringBuilder("Mime Type: ").append(mThread.sendToMime);
                clazz = ThreadFragment.this.getClass();
                clazz.getSimpleName();
                new StringBuilder("Uri: ").append(mThread.sendToUri);

                // Maps the shared MIME type to an attachment request code, checking audio, video,
                // image and vCard in that order; -1 means unsupported. For images, "image/gif"
                // contains "gif" and gives GIF, while "image/jpeg" gives IMAGE.
                int requestCode = -1;
                if (ContentType.isAudioType(mThread.sendToMime)) {
                    requestCode = AUDIO;
                } else if (ContentType.isVideoType(mThread.sendToMime)) {
                    requestCode = VIDEO;
                } else if (ContentType.isImageType(mThread.sendToMime)) {
                    // Check if is a gif
                    if (mThread.sendToMime != null && mThread.sendToMime.contains("gif")) {
                        requestCode = GIF;
                    } else {
                        requestCode = IMAGE;
                    }
                } else if (ContentType.isVCard(mThread.sendToMime)) {
                    requestCode = CONTACT;
                }

                clazz = ThreadFragment.this.getClass();
                clazz.getSimpleName();

                // Supported items reuse the picker path: the shared text goes into the editor
                // first, onActivityResult with RESULT_OK forwards the code to
                // MessageManager.processMmsAttachmentSelection, and then the recipient chips are
                // set up.
                if (requestCode != -1) {
                    mEditor.setText(mThread.sendToMessage);
                    onActivityResult(requestCode, Activity.RESULT_OK, intent);
                    handleThreadStartedWithoutRecipients();
                } else {
                    // An unsupported type only posts a notification;
                    // handleThreadStartedWithoutRecipients is not called in this case, so no chips
                    // appear.
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.unsupported_attachment)));
                }
                break;
            case SEND_TO_WITH_TEXT:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "processIncomingThreadRequest", "SEND_TO_WITH_TEXT");
                // Text and address are each optional: an empty message leaves the editor as it is
                // and an empty address skips the contact lookup.
                if (!TextUtils.isEmpty(mThread.sendToMessage)) {
                    mEditor.setText(mThread.sendToMessage);
                }
                if(!TextUtils.isEmpty(mThread.sendToAddress)) {
                    populateRecipient(mThread.sendToAddress);
                }
                handleThreadStartedWithoutRecipients();
                break;
            case SENDTO:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "processIncomingThreadRequest", "SENDTO");
                // A plain sendto request carries only the number, which is resolved to a contact
                // in the background while the chips are set up.
                populateRecipient(mThread.getSmsPhoneNumber());
                handleThreadStartedWithoutRecipients();
                break;
        }
    }

    /**
     * With send confirmation enabled a ConfirmFragment is shown with the payload, and
     * onEvent(SendConfirm) is the handler that continues the send; otherwise
     * processPostSendPressConfirm runs at once.
     */
    final void processSendConfirm(final MessagePayload messagePayload) {
        if(Preferences.sInstance.sendConfirm()) {
            ConfirmFragment.newInstance(ConfirmFragment.ConfirmFragmentType.SEND_CONFIRM,
                    mActivity.getString(R.string.confirm_send), messagePayload).show(mActivity);
        } else {
            processPostSendPressConfirm(messagePayload);
        }
    }

    /**
     * Commits to sending. The send button's listener is removed so repeated taps cannot queue a
     * second send; sendMessage sets it back.
     */
    private void processPostSendPressConfirm(final MessagePayload messagePayload) {
        // Disable send button until sending is complete
        mSend.setOnClickListener(null);

        // From here until enableSendingMode, saveDraft skips storing, so a page change mid-send
        // does not also keep the outgoing text as a draft.
        mPreSendingPrep = true;

        // New threads take their recipients from the chips. If resolving the chips fails, nothing
        // is sent and the send button is attached again.
        if (!mThread.isExistingThread()) {
            // Attempt to get numbers from chips if they exist
            mChipsManager.getContactsFromChips(new SendToChipContacts(this, messagePayload));
        } else {
            // An existing thread already knows its recipients, so the payload goes straight to the
            // animated send.
            sendSmsOrMms(messagePayload);
        }
    }

    /**
     * Reattaches this fragment as listener of time and date picker dialogs
     */
    private void reattachDateTimeDialogs() {
        // See if there's a time picker manager attached to updated activity
        TimePickerDialog timePickerDialog = (TimePickerDialog) mActivity.getFragmentManager()
                .findFragmentByTag(TimePickerDialog.class.getName());
        // Both dialogs are shown with their class names as tags in onLongClick and onTimeSet,
        // which is what lets them be found here; a dialog restored after recreation is pointed at
        // this fragment instance so its result reaches the current one.
        if (timePickerDialog != null) {
            timePickerDialog.setOnTimeSetListener(this);
        }
        // See if there's a date picker dialog attached to updated activity
        // (when orientation changed, possibly)
        DatePickerDialog datePickerDialog = (DatePickerDialog) mActivity.getFragmentManager()
                .findFragmentByTag(DatePickerDialog.class.getName());
        if (datePickerDialog != null) {
            datePickerDialog.setOnDateSetListener(this);
        }
    }

    /**
     * Posted so the overlays change on the main thread after current work; only a valid existing
     * thread gets a color, and a default color means the default overlays.
     */
    private void restoreContactColor() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isValidThread()) {
                    if (Preferences.sInstance.isContactColorDefault(mThread.id)) {
                        mActivity.setAppOverlaysToDefault();
                    } else {
                        mActivity.setAppOverlaysToThreadColor(Preferences.sInstance.getContactColor(mThread.id, false));
                    }
                }
            }
        });
    }

    /**
     * Only existing threads have drafts looked up; RestoreDraftCallback receives whatever is
     * stored for mThread's id.
     */
    final void restoreDraft() {
        if(isValidThread()) {
            DraftsManager.sInstance.getDraft(mThread.id, new RestoreDraftCallback(this));
        }
    }

    /**
     * Saves draft even for new conversations if message text written
     */
    private boolean saveDraft(final Context context, final MessageThread thread,
                              final EditText editText, final ChipsManager chipsManager, View imagePreview) {
        // Returns true when a draft is being saved for content found in the editor or attachment.
        // For a new conversation the save happens later, once the chips resolve to contacts, so
        // true does not mean it is already stored. False covers the pre-send phase, no content,
        // and a new thread with no chips.
        boolean savingDraft = false;
        final int id = thread.id;
        final String messageText = editText.getText().toString();
        // Text and attachment state are copied out first because the lines below clear the editor
        // and MessageManager, which would erase what is to be saved.
        final byte[] byteArray = MessageManager.sInstance.mBytes;
        final String mimeType = MessageManager.sInstance.mMimeType;
        final Uri uri = MessageManager.sInstance.rawUri;
        final ArrayList<Contact> contacts = thread.contacts;
        // Reset editor text and attachment preview before saving
        editText.setText("");
        // Editor, preview and attachment are emptied whether or not a draft gets saved, so the
        // next thread starts with a blank compose bar.
        hideMmsPreview(false, null);
        MessageManager.sInstance.clear();
        // If text we haven't sent exists save and create
        // drawer entry with existing data
        if (!mPreSendingPrep) {
            // Either content kind is enough: an attached image with no text saves a draft, as does
            // text with no attachment; both empty saves nothing.
            if (byteArray.length != 0 || messageText.length() != 0) {
                savingDraft = true;
                switch (thread.type) {
                    case EXISTING_THREAD:
                        // An existing thread saves under its own id after the animation delay
                        // (useDelay true), with no duplicate MMS.
                        saveDraftPayloadToDisk(context, id, messageText, byteArray, mimeType, uri, false, Uri.EMPTY, contacts, true);
                        break;
                    default:
                        // With no chips there is no recipient to file the draft under, so false is
                        // returned; onEvent(OnBackPressed) answers false by hiding the chips, and
                        // shouldOverrideBack uses the same no-chips test to ask before discarding.
                        if (chipsManager.currentChipCount() == 0) {
                            return false;
                        } else {
                            chipsManager.getContactsFromChips(new GetContactsFromChips() {
                                @Override
                                public void onContactsObtained(final ArrayList newContacts) {
                                    chipsManager.hideChips();
                                    // The draft is kept under its recipients' thread, where the
                                    // placeholder message lists it and opening it restores it.
                                    saveDraftForNewConversation(context, MessageManager.sInstance.getThreadIdForContacts(newContacts), messageText, byteArray, mimeType, uri, newContacts);
                                }
                            });
                        }
                }
            }
        }
        return savingDraft;
    }

    /**
     * All draft data is captured in DraftSaveCallback, which receives the answer of the
     * default-app check; the id here comes from MessageManager.getThreadIdForContacts for the chip
     * contacts.
     */
    final void saveDraftForNewConversation(final Context context, final int id,
                                           final String messageText, final byte[] byteArray,
                                           final String mimeType, final Uri uri, final ArrayList<Contact> contacts) {
        // Check if we are the default messaging app to see if we're allowed to write to telephony provider
        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DraftSaveCallback(this, contacts, id, context, messageText, byteArray, mimeType, uri), false);
    }

    /**
     * Runs SaveDraftPayloadRunnable on the scheduled executor. With useDelay the start waits the
     * configured animation delay; otherwise the delay is 0 and it runs as soon as the executor is
     * free.
     */
    final void saveDraftPayloadToDisk(final Context context, final int id, final String messageText,
                                      final byte[] byteArray, final String mimeType, final Uri uri,
                                      final boolean isDuplicateMms, final Uri duplicateMmsUri,
                                      final ArrayList<Contact> contacts, boolean useDelay) {
        ExecutorManager.mScheduled.schedule(new Runnable() {
            @Override
            public void run() {
                new SaveDraftPayloadRunnable(ThreadFragment.this, id, messageText, byteArray, mimeType, uri, isDuplicateMms, duplicateMmsUri, contacts, context).run();
            }
        }, useDelay ? Preferences.sInstance.getAnimationDelay().milliseconds() : 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Used to schedule messages, called from the date and time picker callbacks
     */
    final void scheduleMessage(final int hour, final int minute, final int year,
                         final int monthOfYear, final int dayOfMonth, final String commaSeparatedTelephones) {
        // The progress indicator stays up until the background work posts back to the UI thread.
        // The month argument is zero-based, as Calendar.set expects and as onTimeSet seeds the
        // date picker.
        mActivity.showProgress();

        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Setup time/date
                Calendar calendar = Calendar.getInstance();
                // Seconds are set to 0 but milliseconds keep the current instant's value, since
                // this set overload leaves MILLISECOND alone; picking 14:30 gives 14:30:00 plus up
                // to 999 ms.
                calendar.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
                long time = calendar.getTimeInMillis();

                // The editor text is read on the executor thread at scheduling time, and the
                // returned row id is reused as the job id.
                long id = ScheduledMessagesManager.sInstance.addScheduledMessage(time,
                        mEditor.getText().toString(), commaSeparatedTelephones);

                sendToJobScheduler(time, id);

                // Hiding progress and clearing the editor must happen on the UI thread, hence
                // runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideProgress();
                        mEditor.setText("");
                    }
                });
            }
        });
    }

    /**
     * Restores the send button listener removed in processPostSendPressConfirm, skipped when the
     * view is unbound, and hands the current view pager page and the payload to MessageManager.
     */
    final void sendMessage(final MessagePayload messagePayload) {
        enableSendingMode();
        if (mSend != null) {
            mSend.setOnClickListener(this);
        }
        // Use messageman to send message
        MessageManager.sInstance.send(mActivity.mMainViewPager.getCurrentItem(), messagePayload);
    }

    /**
     * The MMS send waits for the preview to fade out; SendAfterPreviewHiddenListener receives the
     * payload once hideMmsPreview reports it hidden.
     */
    final void sendMms(final MessagePayload messagePayload) {
        hideMmsPreview(true, new SendAfterPreviewHiddenListener(this, messagePayload));
    }

    /**
     * Multi-line messages wait PADDING_ADJUSTMENT_DELAY before sending while one-line messages go
     * at once; a payload with mLineCount 3 starts 750 ms later.
     */
    final void sendSms(final MessagePayload messagePayload) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(messagePayload);
            }
        }, messagePayload.mLineCount > 1 ? PADDING_ADJUSTMENT_DELAY : 0);
    }

    /**
     * Fades the editor out over SEND_TEXT_ANIMATION ms. Midway the text is cleared and the editor
     * items return to full opacity; at the end a non-text attachment in MessageManager picks the
     * MMS path, otherwise SMS.
     */
    final void sendSmsOrMms(final MessagePayload messagePayload) {
        AnimationUtils.fadeOutSend(mEditor, SEND_TEXT_ANIMATION, new AnimationUtils.OnAnimationMidwayListener() {
            @Override
            public void animationMidway() {
                clearMessage();
                setEditorItemsAlpha(1f);
            }
        }, new AnimationUtils.OnAnimationCompleteListener() {
            @Override
            public void animationComplete() {
                if (MessageManager.sInstance.hasNonTextAttachment()) {
                    sendMms(messagePayload);
                } else {
                    sendSms(messagePayload);
                }
            }
        });
    }

    /**
     * Schedules a persisted job for a scheduled message. The job id is the message id cast to int,
     * and any job already under that id is cancelled first, so rescheduling a message replaces its
     * job instead of adding one.
     */
    final void sendToJobScheduler(long time, long id) {
        JobInfo.Builder builder = new JobInfo.Builder((int) id, new ComponentName(mActivity, MaterialJobScheduler.class));
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt(MaterialJobScheduler.JOB_TYPE, MaterialJobScheduler.JOB_TYPE_SEND_MESSAGE);
        persistableBundle.putLong(MaterialJobScheduler.ID_OF_SCHEDULED_MESSAGE, id);
        builder.setExtras(persistableBundle);
        builder.setPersisted(true);
        // Minimum latency and override deadline are the same delay from now, so the job is due at
        // the chosen time with no window; a time 90,000 ms ahead gives 90,000 for both.
        builder.setMinimumLatency(time - System.currentTimeMillis());
        // Guaranteed to run
        builder.setOverrideDeadline(time - System.currentTimeMillis());

        MaterialMessagingApp.getJobScheduler().cancel((int) id);
        MaterialMessagingApp.getJobScheduler().schedule(builder.build());
    }

    /**
     * Posted so it can be called from the executor thread that updateThreadBackground uses.
     */
    final void setDefaultBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mThreadBackground.setImageResource(R.drawable.default_background);
            }
        });
    }

    /**
     * Sets colors on elements based on conversation selected, Color.WHITE resets them to the default tint
     */
    final void setEditorColors(int color) {
        // Color.WHITE is the reset value: it clears the icon filters and tints the progress
        // spinners by app theme, white on DARK and gray on the three light themes. Any other color
        // tints icons and spinners alike, so a thread color exactly equal to white also resets.
        if (color == Color.WHITE) {
            // Unset color
            mAttachMms.clearColorFilter();
            mSend.clearColorFilter();

            switch (Preferences.sInstance.getAppTint()) {
                case DARK:
                    mSendProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    mAttachProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    break;
                case LIGHT:
                case GRAY:
                case LIGHT_GRAY:
                    mSendProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    mAttachProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        } else {
            mAttachMms.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSend.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSendProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mAttachProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Applied to the attach and send switchers, the editor container and the separator together;
     * sendSmsOrMms calls it with 1f midway through the fade to bring them back to full opacity.
     */
    final void setEditorItemsAlpha(float alpha) {
        mAttachSwitcher.setAlpha(alpha);
        mSendSwitcher.setAlpha(alpha);
        mEditorContainer.setAlpha(alpha);
        mMessageSeparator.setAlpha(alpha);
    }

    /**
     * Builds the adapter, layout manager, scroll helper and item animator, restores their saved
     * state, then starts the loader if the thread is valid. It runs after
     * handleRestoredThreadState in onCreateView, so initAdapter sees a restored thread.
     */
    private void setupAdapter(Bundle savedInstanceState) {
        // Setup adapter in case a thread is immediately restored
        mAdapter = new ThreadAdapterWithCallbacks(mActivity, this);
        mAdapter.setHasStableIds(false);
        mAdapter.updateContactColor();
        mLayoutManager = new MaterialLayoutManager(mActivity);
        // Stacking from the end keeps the newest messages at the bottom, next to the editor.
        mLayoutManager.setStackFromEnd(true);
        mList.addOnScrollListener(mHideHelperScrollListener = new HideExtraOnScrollListener(mActivity, mActivity.mToolbarContainer,
                mEditorContainer, HideExtraOnScrollListener.Experience.Thread,
                mLayoutManager, mAdapter));

        // Both restore calls take null on a fresh start; the adapter reads its own bundle under
        // SAVED_ADAPTER_STATE.
        mHideHelperScrollListener.restore(savedInstanceState);

        mAdapter.restore(savedInstanceState == null ? null : savedInstanceState.getBundle(SAVED_ADAPTER_STATE));

        // After every new cursor any fling is stopped and the list jumps to the last row; with
        // zero or one row no scroll is made.
        mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
            @Override
            public void onCursorChanged() {
                mList.stopScroll();
                if (mAdapter.getItemCount() > 1) {
                    mList.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
        });

        mList.setLayoutManager(mLayoutManager);
        mList.setAdapter(mAdapter);
        // init animations
        mList.setItemAnimator(new FadeInAnimator());
        // All four animations last ITEM_ANIMATION ms. Turning change animations off makes an
        // updated row rebind in place rather than cross-fade between old and new views.
        mList.getItemAnimator().setAddDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setMoveDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setChangeDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setRemoveDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setSupportsChangeAnimations(false);
        // A recycled row may still be animating, so its animation is cleared before the view is
        // reused for another message.
        mList.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                holder.itemView.clearAnimation();
            }
        });

        mGroupContacts.setLayoutManager(new LinearLayoutManager(mActivity));
        // The group contacts panel gets its own vertical list and adapter; mGroupAdapter is
        // refreshed when an existing thread opens.
        mGroupContacts.setAdapter(mGroupAdapter = new GroupContactsAdapter(this));

        initAdapter();
    }

    /**
     * Sets up the message editor listeners and colors
     */
    private void setupMessageEditor() {
        // The editor container's layout changes drive the list padding in onLayoutChange; the send
        // button also takes long presses, which open the scheduling dialogs.
        mEditorContainer.addOnLayoutChangeListener(this);
        mSend.setOnClickListener(this);
        mSend.setOnLongClickListener(this);
        mAttachMms.setOnClickListener(this);
        mRemoveAttachment.setOnClickListener(this);
        mRotateAttachment.setOnClickListener(this);
        mMmsImagePreview.setOnClickListener(this);

        // Text, hint and background colors follow the app tint: DARK uses white text on black, the
        // other three use black text on white or gray backgrounds. A tint not listed keeps the
        // layout's defaults.
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
                mEditor.setTextColor(mActivity.getResources().getColor(R.color.black));
                mEditor.setHintTextColor(mActivity.getResources().getColor(R.color.dark_gray));
                mAttachSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                mSendSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                mEditorContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                mMessageSeparator.setBackgroundResource(R.drawable.gradient_white_to_top);
                break;
            case GRAY:
                mEditor.setTextColor(mActivity.getResources().getColor(R.color.black));
                mEditor.setHintTextColor(mActivity.getResources().getColor(R.color.dark_gray));
                mAttachSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.drawer_selection_gray));
                mSendSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.drawer_selection_gray));
                mEditorContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.drawer_selection_gray));
                mMessageSeparator.setBackgroundResource(R.drawable.gradient_gray_to_top);
                break;
            case LIGHT_GRAY:
                mEditor.setTextColor(mActivity.getResources().getColor(R.color.black));
                mEditor.setHintTextColor(mActivity.getResources().getColor(R.color.dark_gray));
                mAttachSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
                mSendSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
                mEditorContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
                mMessageSeparator.setBackgroundResource(R.drawable.gradient_light_gray_to_top);
                break;
            case DARK:
                mEditor.setTextColor(mActivity.getResources().getColor(R.color.white));
                mEditor.setHintTextColor(mActivity.getResources().getColor(R.color.gray_hint));
                mAttachSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
                mSendSwitcher.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
                mEditorContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
                mMessageSeparator.setBackgroundResource(R.drawable.gradient_gray_to_top);
                break;
        }
    }

    /**
     * Audio, video and contact attachments show a fixed icon, while only images decode their
     * bytes; each helper makes the container visible and fades it in.
     */
    private void showMmsAudioPreview() {
        mMmsImagePreviewContainer.setVisibility(View.VISIBLE);
        mMmsImagePreview.setImageResource(R.drawable.ic_audiotrack_dark);
        AnimationUtils.fadeIn(mMmsImagePreviewContainer, null);
    }

    private void showMmsContactPreview() {
        mMmsImagePreviewContainer.setVisibility(View.VISIBLE);
        mMmsImagePreview.setImageResource(R.drawable.ic_contacts_dark);
        AnimationUtils.fadeIn(mMmsImagePreviewContainer, null);
    }

    /**
     * Decodes MessageManager's attachment bytes straight into the preview; bytes that do not
     * decode give a null bitmap and an empty preview.
     */
    private void showMmsImagePreview() {
        mMmsImagePreviewContainer.setVisibility(View.VISIBLE);
        byte[] bytes = MessageManager.sInstance.mBytes;
        mMmsImagePreview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        AnimationUtils.fadeIn(mMmsImagePreviewContainer, null);
    }

    private void showMmsVideoPreview() {
        mMmsImagePreviewContainer.setVisibility(View.VISIBLE);
        mMmsImagePreview.setImageResource(R.drawable.ic_videocam_dark);
        AnimationUtils.fadeIn(mMmsImagePreviewContainer, null);
    }

    /**
     * Returns boolean indicating if the open viewpager page is the thread view
     */
    final boolean threadOpen() {
        // Compares the view pager's current page with Messager.THREAD; any other page returns
        // false.
        return mActivity.mMainViewPager.getCurrentItem() == Messager.THREAD;
    }

    /**
     * Each thread's custom background is a file in the app files directory named from the thread
     * id. Decoding happens on the executor and the bitmap is posted back; a missing file or
     * invalid thread shows the default background, while a file that fails to decode leaves the
     * current image.
     */
    final void updateThreadBackground() {
        if (isValidThread()) {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File backgroundFile = new File(mActivity.getFilesDir(), "backround" + mThread.id);
                    if (backgroundFile.exists()) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());
                        if (bitmap != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mThreadBackground.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } else {
                        setDefaultBackground();
                    }
                }
            });
        } else {
            setDefaultBackground();
        }
    }

    /**
     * Posted after a back press, delayed by the animation delay, to blank the list and destroy
     * loader 0. It checks mThread's type only when it runs, and processIncomingThreadRequest
     * cancels it so a newly opened thread keeps its messages.
     */
    private Runnable mClearLoader = new Runnable() {
        @Override
        public void run() {
            if (mThread.type == MessageThread.Type.EXISTING_THREAD) {
                clearMessages();
            }
        }
    };

    /**
     * Show the chips and keyboard
     */
    private Runnable mShowChips = new Runnable() {
        // Skipped when the activity was destroyed during the delay or an existing thread opened
        // meanwhile, since existing threads do not show chips.
        @Override
        public void run() {
            if (!mActivity.isDestroyed() && mThread.type != MessageThread.Type.EXISTING_THREAD) {
                mChipsManager.showChips();
            }
        }
    };

    /**
     * Back handling for the states shouldOverrideBack reports. Multi-select is ended first;
     * otherwise the user confirms discarding the unsent message, and yes clears the attachment,
     * the stored draft for mThread's id and the editor.
     */
    @Override
    public void handleBackOverride() {
        if (mAdapter.mMultiSelectEnabled) {
            mAdapter.clearMultiSelect(true);
            mActivity.invalidateOptionsMenu();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.discard_message);
            builder.setNegativeButton(android.R.string.no, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    MessageManager.sInstance.clear();
                    DraftsManager.sInstance.clearDraft(mThread.id);
                    mEditor.setText("");
                }
            });

            builder.show();
        }
    }

    /**
     * With the container bound, the listener is called once: at once if the preview is already
     * gone, after the fade when animating, otherwise right after hiding. When the views are
     * unbound neither the hiding nor the listener happens, so a caller such as sendMms gets no
     * callback.
     */
    public void hideMmsPreview(final boolean animate, final HideMmsPreviewListener listener) {
        if (mMmsImagePreviewContainer != null) {
            if (mMmsImagePreviewContainer.getVisibility() == View.GONE) {
                if (listener != null) {
                    listener.onPreviewHidden();
                }
                return;
            }
            if (animate) {
                AnimationUtils.fadeOut(mMmsImagePreviewContainer, new AnimationUtils.OnAnimationCompleteListener() {
                    @Override
                    public void animationComplete() {
                        mMmsImagePreviewContainer.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onPreviewHidden();
                        }
                    }
                });
            } else {
                mMmsImagePreviewContainer.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPreviewHidden();
                }
            }
        }
    }

    /**
     * Starts the message loader for the current thread
     */
    public void initAdapter() {
        // initLoader reuses loader 0 and its data if it already exists, unlike reloadAdapter's
        // restartLoader; the thread id travels in the args under THREAD_ID.
        if (isValidThread()) {
            Bundle loaderArgs = new Bundle();
            loaderArgs.putLong("THREAD_ID", mThread.id);
            getLoaderManager().initLoader(0, loaderArgs, mAdapter);
        }
    }

    /**
     * Only existing threads with a real id qualify; temp and share-started threads fail here even
     * when they carry an id.
     */
    public boolean isValidThread() {
        return mThread != null && mThread.id != -1
                && mThread.type == MessageThread.Type.EXISTING_THREAD;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a cancelled result is dropped; RESULT_OK and any other result code continue.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case BACKGROUND:
                try {
                    // The picked image is cropped into the thread's background file at the
                    // window's aspect ratio, and the crop library returns to this fragment under
                    // Crop.REQUEST_CROP. Any failure is printed and the background is left as it
                    // was.
                    File file = new File(mActivity.getFilesDir(), "backround" + mThread.id);
                    Crop.of(intent.getData(), Uri.fromFile(file)).withAspect(
                            mActivity.getWindow().getDecorView().getWidth(),
                            mActivity.getWindow().getDecorView().getHeight()).start(mActivity, ThreadFragment.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Crop.REQUEST_CROP:
                // The cropped file now exists, so reloading shows it.
                updateThreadBackground();
                break;
            default:
                // Every other request code is treated as an attachment pick for the current thread
                // id and handed to MessageManager.
                MessageManager.sInstance.processMmsAttachmentSelection(mActivity, mThread.id, requestCode, intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreate, so mActivity is set by the time onCreate builds the chips
        // manager and adapters; onDetach clears the back override again.
        super.onAttach(activity);

        // Messager hosts this fragment
        mActivity = (Messager) activity;

        // To be able to override back operation
        mActivity.mThreadBackOverride = this;
    }

    /**
     * One click handler for the editor buttons, the group panel and the activity's group and
     * favorites buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thread_fragment_attach_mms:
                AnimationUtils.attachMms(mAttachMms, null);
                // The attach menu opens only through ShowAttachMenuCallback after the default-app
                // check; the icon animates right away either way.
                DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new ShowAttachMenuCallback(this), true);
                break;
            case R.id.thread_fragment_send:
                // The long-press hint appears while its preference says it has not been shown,
                // alongside the send rather than instead of it.
                if (!Preferences.sInstance.getLongPressToScheduleDialogShown()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.attention);
                    builder.setMessage(R.string.long_press_to_schedule);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
                AnimationUtils.sendButtonAnimation(mSend, null);
                // The send continues through PrepareSendCallback once the default-app status is
                // known.
                DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new PrepareSendCallback(this), true);
                break;
            // Tapping the panel's container hides it and, after the fade, refreshes the menu and
            // re-enables the scroll helper.
            case R.id.thread_fragment_group_contacts_container:
                AnimationUtils.fadeOut(mGroupContactsContainer, new AnimationUtils.OnAnimationCompleteListener() {
                    @Override
                    public void animationComplete() {
                        mGroupContactsContainer.setVisibility(View.GONE);
                        mActivity.invalidateOptionsMenu();
                        mHideHelperScrollListener.skipStateChangeRequests = false;
                    }
                });
                break;
            case R.id.select_files:
                mActivity.closeKeyboard();
                // The keyboard closes first and LoadContactGroupsRunnable runs 250 ms later; the
                // favorites case below follows the same pattern.
                mHandler.postDelayed(new LoadContactGroupsRunnable(this), 250);
                break;
            case R.id.select_favorites:
                mActivity.closeKeyboard();
                mHandler.postDelayed(new LoadContactFavoritesRunnable(this), 250);
                break;
            case R.id.thread_fragment_remove_attachment:
                // The attachment is cleared only after the preview has finished fading out.
                hideMmsPreview(true, new HideMmsPreviewListener() {
                    @Override
                    public void onPreviewHidden() {
                        MessageManager.sInstance.clear();
                    }
                });
                break;
            case R.id.thread_fragment_rotate_attachment:
                MessageManager.sInstance.rotateAttachment(mActivity, mThread.id);
                break;
            // Tapping the preview opens the attachment in an outside viewer; for a vCard the tap
            // does nothing.
            case R.id.thread_fragment_mms_preview: {
                if (!ContentType.isVCard(MessageManager.sInstance.mMimeType)) {
                    viewUri(MessageManager.sInstance.rawUri, MessageManager.sInstance.mMimeType);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so a configuration change builds a new instance and state comes back
        // through onSaveInstanceState.
        super.setRetainInstance(false);
        super.setHasOptionsMenu(true);

        // mActivity is already set by onAttach, which runs first.
        mChipsManager = new ChipsManager(mActivity);
        mContactGroupsAdapter = new GroupsAdapterWithCallbacks(mActivity, this);
        mContactFavoritesAdapter = new FavoritesAdapterWithCallbacks(mActivity, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.thread_pane, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Order matters: the pending attachment and the saved thread are restored before
     * setupMessageEditor and setupAdapter, and setupAdapter must follow handleRestoredThreadState
     * so initAdapter sees the restored thread id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mma, container, false);

        ButterKnife.inject(this, view);

        // Clear possibly open notification when shown in QuickReply
        if (mActivity instanceof QuickReply) {
            // In QuickReply the notification is cleared 2000 ms later for whatever mThread holds
            // at that moment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager.sInstance.clearRegularNotification(mThread.id);
                }
            }, 2000);
        }

        // Reapplied from onSharedPreferenceChanged when the KEYBOARD_TYPE preference changes.
        mEditor.setInputType(Preferences.sInstance.getKeyboardType());
        mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action clicks the send button, so it takes the same path;
                // returning true consumes the action, and any other action falls through.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mSend.performClick();
                    mActivity.closeKeyboard();
                    return true;
                }
                return false;
            }
        });

        mGroupContactsContainer.setOnClickListener(this);

        // The activity owns these two buttons but routes their clicks to this fragment's onClick.
        mActivity.mSelectGroups.setOnClickListener(this);
        mActivity.mSelectFavorites.setOnClickListener(this);

        mPaddingAnimator = new AnimationUtils.PaddingAnimator(mList, AnimationUtils.PaddingAnimator.Type.BOTTOM);

        // MessageManager keeps a picked attachment across view rebuilds, so the preview below is
        // restored from it before the thread state.
        restoreContactColor();

        // Restore bitmap image if one was loaded
        restoreMmsAttachmentPreview();

        handleRestoredThreadState(savedInstanceState);

        setupMessageEditor();

        setupAdapter(savedInstanceState);

        return view;
    }

    /**
     * Second step of scheduling: the hour and minute arrive in the date dialog's arguments, placed
     * there by onTimeSet. An existing thread supplies its own numbers; other threads get them from
     * the chips through ScheduleWithChipTelephones.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
        Class c = ThreadFragment.this.getClass();
        c.getSimpleName();

        final int hour = datePickerDialog.getArguments().getInt("hour");
        final int minute = datePickerDialog.getArguments().getInt("minute");

        switch (mThread.type) {
            case EXISTING_THREAD:
                // Numbers are joined with commas, so "111" and "222" become "111,222".
                scheduleMessage(hour, minute, year, monthOfYear, dayOfMonth, TextUtils.join(",", mThread.getTelephones()));
                break;
            default:
                mChipsManager.getCommaSeparatedTelephonesString(new ScheduleWithChipTelephones(this, hour, minute, year, monthOfYear, dayOfMonth));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the app's RefWatcher, which reports it if it stays
        // reachable afterwards.
        MaterialMessagingApp.getRefWatcher().watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every injected view so the destroyed view hierarchy is not held by this fragment.
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // No need for override back anymore
        mActivity.mThreadBackOverride = null;
    }

    /**
     * Acts only when the conversation list is not showing or the event carries mSwipeForce.
     * Pending chips are cancelled and scroll state changes paused; then the draft is saved by
     * thread type, mThread is reset to an empty thread and mClearLoader is posted after the
     * animation delay.
     */
    public void onEvent(OnBackPressed onBackPressed) {
        // We only want back press to take thread if thread is open/valid
        if (!mActivity.isConversationsShowing() || onBackPressed.mSwipeForce) {
            // Prevent multiple opening so we don't get multiple draft saves
            mHandler.removeCallbacks(mShowChips);
            // Hide keyboard before animation to give animation more space to complete
            mActivity.closeKeyboard();
            // Update listening state - disable it until we start scrolling again in new thread
            mHideHelperScrollListener.skipStateChangeRequests = true;
            // Existing threads are marked read, lose the people panel and multi-select without
            // animation, have their notification cleared and their draft saved. For new thread
            // types, a false from saveDraft hides the chips, and a thread with a real id is
            // retyped EXISTING_THREAD before mThread is replaced.
            switch (mThread.type) {
                case EXISTING_THREAD:
                    // Mark thread read so it's removed from the count
                    markThreadRead();
                    hideMmsPeople(false);
                    mAdapter.clearMultiSelect(false);
                    mActivity.invalidateOptionsMenu();
                    NotificationManager.sInstance.clearRegularNotification(mThread.id);
                    saveDraft(mActivity, mThread, mEditor, mChipsManager, mMmsImagePreviewContainer);
                    break;
                case TEMP_THREAD:
                case SEND_TO_WITH_URI:
                case SEND_TO_WITH_TEXT:
                case SENDTO:
                    // This is a temp thread missing last contact
                    if (!saveDraft(mActivity, mThread, mEditor, mChipsManager, mMmsImagePreviewContainer)) {
                        mChipsManager.hideChips();
                        if (mThread.id != -1) {
                            mThread.type = MessageThread.Type.EXISTING_THREAD;
                        }
                    }
                    break;
            }
            // Reset thread
            mThread = new MessageThread();
            // Delay as slightly heavy calls are made to stop animation lag during close
            mHandler.postDelayed(mClearLoader, Preferences.sInstance.getAnimationDelay().milliseconds());
        }
    }

    /**
     * Deletion is delegated to DeleteUtils with this fragment, the selected messages and their
     * thread id.
     */
    public void onEvent(DeleteAllSelectedMessages deleteAllSelectedMessages) {
        DeleteUtils.deleteAllSelectedMessages(mActivity, ThreadFragment.this,
                deleteAllSelectedMessages.selectedMessages, deleteAllSelectedMessages.threadId);
    }

    public void onEvent(final DeleteAllUnlockedMessages deleteAllUnlockedMessages) {
        DeleteUtils.deleteAllUnlockedMessages(mActivity, ThreadFragment.this, deleteAllUnlockedMessages.threadId);
    }

    public void onEvent(MessageThread messageThread) {
        // Stop the sticky event from being delivered again
        EventBus.getDefault().removeStickyEvent(messageThread);
        // A received MessageThread event opens that thread through the same path as every other
        // thread request.
        processIncomingThreadRequest(messageThread);
    }

    /**
     * Sticky events like this one are removed on receipt so registerSticky in the next onResume
     * does not replay them; the switcher change is posted to the main thread.
     */
    public void onEvent(ResetMmsAttachmentSwitcher resetMmsAttachmentSwitcher) {
        EventBus.getDefault().removeStickyEvent(resetMmsAttachmentSwitcher);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAttachSwitcher.setDisplayedChild(READY_TO_ATTACH);
                mAttachMms.clearAnimation();
            }
        });
    }

    /**
     * Called when the user confirms sending
     */
    public void onEvent(final SendConfirm event) {
        processPostSendPressConfirm(event.mPayload);
    }

    /**
     * Shows the attach switcher's loading child on the main thread, after removing the sticky
     * event.
     */
    public void onEvent(final ShowMmsAttachmentSwitcherAsLoading showMmsAttachmentSwitcherAsLoading) {
        EventBus.getDefault().removeStickyEvent(showMmsAttachmentSwitcherAsLoading);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAttachSwitcher.setDisplayedChild(ATTACHING);
            }
        });
    }

    /**
     * The preview is shown only when forced or when the thread page is open on the thread the
     * attachment was picked for; otherwise the attachment is discarded, as when it finishes
     * loading after the user has left that thread.
     */
    public void onEvent(ShowMmsPreview mmsPreview) {
        EventBus.getDefault().removeStickyEvent(mmsPreview);

        if (mmsPreview.override ||
                (!mActivity.isConversationsShowing()
                        && mThread.id == mmsPreview.threadId)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMmsPreview();
                    mAttachSwitcher.setDisplayedChild(READY_TO_ATTACH);
                    mAttachMms.clearAnimation();
                }
            });
        } else {
            MessageManager.sInstance.clear();
        }
    }

    /**
     * Only updates for the open, valid thread restart its loader.
     */
    public void onEvent(ThreadUpdate threadUpdate) {
        if (isValidThread() && threadUpdate.threadId == mThread.id) {
            reloadAdapter();
        }
    }

    /**
     * Used to resize messages for keyboard show/hide and chip availability
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Matches the list's bottom padding to the editor container height. A zero height is
        // ignored, and an animation starts only when the height changed and the padding differs: a
        // container growing from 120 to 180 px animates the padding from 120 to 180, with the
        // scroll helper paused and resumed around it.
        int newHeight = (bottom - top);

        if (newHeight != 0) {
            if (newHeight != oldBottom - oldTop
                    && mList.getPaddingBottom() != newHeight) {
                mPaddingAnimator.animate(mList.getPaddingBottom(), newHeight, 300, 300, new SmoothInterpolator(300), new PauseScrollHelperListener(this), new ResumeScrollHelperListener(this));
            }
        }
    }

    /**
     * Opens custom scheduled messaging dialogs for date/time selection
     */
    @Override
    public boolean onLongClick(View v) {
        // Long press starts scheduling: empty text with no attachment only posts a notification.
        // Otherwise the time picker opens at the current hour and minute, its result goes to
        // onTimeSet, then the date picker to onDateSet. Returning true consumes the press so no
        // click follows.
        if (mEditor.getText().length() == 0 && !MessageManager.sInstance.hasNonTextAttachment()) {
            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.please_enter_a_message)));
        } else {
            AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onLongClick", "schedule_message");
            Calendar calendar = Calendar.getInstance();
            final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    this, // Pass reference to callback
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), false
            );
            timePickerDialog.show(mActivity.getFragmentManager(), TimePickerDialog.class.getName());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    timePickerDialog.setOnTimeSetListener(ThreadFragment.this);
                }
            });
        }
        return true;
    }

    /**
     * Menu actions work on mThread's id, and most log an analytics event first; items not listed
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_conversation_call:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "call");
                ConfirmFragment.newInstance(ConfirmFragment.ConfirmFragmentType.CALL, mThread.getSmsPhoneNumber()).show(mActivity);
                break;
            case R.id.menu_color_picker:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "color");
                ColorPicker colorChooser = ColorPicker.newInstance(Preferences.sInstance.getContactColor(mThread.id, false), mThread.id, ColorPicker.Type.THREAD_COLOR);
                colorChooser.show(mActivity);
                break;
            case R.id.menu_bubbles_toggle:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "bubbles");
                Preferences.sInstance.setBubblesEnabled(
                        mThread.id,
                        !Preferences.sInstance.getBubblesEnabled(mThread.id));
                // The list is rebound so rows pick up the flipped bubbles setting.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_notifications_toggle:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "notifications_toggle");
                Preferences.sInstance.setThreadsNotificaitionsEnabled(
                        mThread.id,
                        !Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
                // The menu is rebuilt because onPrepareOptionsMenu enables the sound, vibration,
                // ringtone, LED and pattern items only while notifications are on.
                mActivity.invalidateOptionsMenu();
                break;
            case R.id.menu_notifications_sound_toggle:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "notifications_sound_toggle");
                Preferences.sInstance.setThreadsNotificationSoundEnabled(
                        mThread.id,
                        !Preferences.sInstance.isThreadsNotificationSoundEnabled(mThread.id));
                break;
            case R.id.menu_notifications_vibrations_toggle:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "notifications_vibration_toggle");
                Preferences.sInstance.setThreadsNotificationVibrationEnabled(
                        mThread.id,
                        !Preferences.sInstance.isThreadsNotificationVibrationEnabled(mThread.id));
                break;
            case R.id.menu_notifications_ringtone:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "ringtone");
                // These literals match the RingtoneManager extra names and its TYPE_NOTIFICATION
                // value of 2. The picker starts on the thread's saved ringtone, offers the default
                // notification sound but no silent entry, and returns to onActivityResult under
                // RINGTONE_PICKER.
                final String EXTRA_RINGTONE_TYPE = "android.intent.extra.ringtone.TYPE";
                final String EXTRA_RINGTONE_SHOW_SILENT = "android.intent.extra.ringtone.SHOW_SILENT";
                final String EXTRA_RINGTONE_SHOW_DEFAULT = "android.intent.extra.ringtone.SHOW_DEFAULT";
                final String EXTRA_RINGTONE_EXISTING_URI = "android.intent.extra.ringtone.EXISTING_URI";
                final String EXTRA_RINGTONE_DEFAULT_URI = "android.intent.extra.ringtone.DEFAULT_URI";
                final int TYPE_NOTIFICATION = 2;
                // Launch ringtone picker
                Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                intent.putExtra(EXTRA_RINGTONE_EXISTING_URI, Uri.parse(Preferences.sInstance.getThreadsRingtonUri(mThread.id)));
                // Allow user to select default
                intent.putExtra(EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                intent.putExtra(EXTRA_RINGTONE_TYPE, TYPE_NOTIFICATION);
                intent.putExtra(EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(EXTRA_RINGTONE_SHOW_DEFAULT, true);
                startActivityForResult(intent, RINGTONE_PICKER);
                break;
            case R.id.menu_notifications_led_color:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "led_color");
                final ColorPicker colorPicker = ColorPicker.newInstance(Preferences.sInstance.getThreadsLedColor(mThread.id), mThread.id);
                colorPicker.show(mActivity);
                break;
            case R.id.menu_notifications_vibration_pattern:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "vibration_pattern");
                ArrayAdapter adapter = ArrayAdapterBuilder.
                                createFromResource(mActivity, R.array.settings_notifications_vibration_patterns, R.layout.item_message_context_menu);

                // The vibration pattern choices come from a string array resource and show in the
                // activity's popup; VibrationPatternClickListener handles the pick.
                mActivity.messageContextPopup = mActivity.initPopupWindow(adapter);
                mActivity.messageContextPopup.setAdapter(adapter);
                mActivity.messageContextPopup.setOnItemClickListener(new VibrationPatternClickListener(this));
                mActivity.messageContextPopup.show();
                break;
            case R.id.menu_signature:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "signature");
                SignatureFragment.newInstance(mThread.id).show(mActivity);
                break;
            case R.id.menu_delete_thread:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "delete_thread");
                ConfirmFragment.newInstance(ConfirmFragment.ConfirmFragmentType.DELETE_THREAD, mThread.id, 0).show(mActivity);
                break;
            case R.id.menu_background_select:
                // The picked image returns under BACKGROUND, which sends it to the crop step in
                // onActivityResult.
                Intent backgroundGetIntent = new Intent(Intent.ACTION_GET_CONTENT);
                backgroundGetIntent.addCategory(Intent.CATEGORY_OPENABLE);
                backgroundGetIntent.setType("image/*");
                startActivityForResult(backgroundGetIntent, BACKGROUND);
                break;
            case R.id.menu_background_clear:
                File file = new File(mActivity.getFilesDir(), "backround" + mThread.id);
                // With the thread's file deleted, updateThreadBackground finds no file and shows
                // the default background.
                file.delete();
                updateThreadBackground();
                break;
            case R.id.menu_conversation_multi_select_cancel:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "cancel");
                // Cancel closes the group contacts panel first if it is open, and only otherwise
                // ends multi-select.
                if (!hideMmsPeople(true)) {
                    mAdapter.clearMultiSelect(true);
                    mActivity.invalidateOptionsMenu();
                }
                break;
            case R.id.menu_conversation_multi_select_delete:
                // Deleting needs at least one selected message; the confirm dialog gets the
                // selected URIs and their count.
                if (mAdapter.mMultiSelectedMessageUris.size() == 0) {
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.please_select_a_message)));
                } else {
                    AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "multi_select_delete");
                    ConfirmFragment.newInstance(ConfirmFragment.ConfirmFragmentType.MULTI_SELECT_DELETE, mThread.id,
                            mAdapter.getSelectedMessageUris(), mAdapter.mMultiSelectedMessageUris.size()).show(mActivity);
                }
                break;
            case R.id.menu_conversation_mms_people:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "people");
                // After showing the panel the menu is rebuilt, which makes the cancel item visible
                // because onPrepareOptionsMenu shows it while the panel is visible.
                mGroupContactsContainer.setVisibility(View.VISIBLE);
                AnimationUtils.fadeIn(mGroupContactsContainer, null);
                mActivity.invalidateOptionsMenu();
                break;
            case R.id.menu_conversation_multi_select:
                AnalyticsManager.sInstance.sendEvent(ThreadFragment.this.getClass().getSimpleName(), "onOptionsItemSelected", "multi_select");
                // Entering multi-select posts a notice, rebuilds the menu and freezes the scroll
                // helper in its default state; choosing it again while active clears the selection
                // instead.
                if (!mAdapter.mMultiSelectEnabled) {
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.multi_select_enabled)));
                    mAdapter.mMultiSelectEnabled = true;
                    mActivity.invalidateOptionsMenu();
                    mHideHelperScrollListener.setDefault(mActivity.isThreadShowing());
                    mHideHelperScrollListener.skipStateChangeRequests = true;
                } else {
                    mAdapter.clearMultiSelect(true);
                }
                break;
            default:
                itemHandled = super.onOptionsItemSelected(item);
        }
        return itemHandled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listeners registered in onResume are removed here, so preference changes and bus
        // events only arrive while resumed.
        Preferences.sInstance.prefs.unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);

        // Save draft when a QuickReply window is left
        if (mActivity instanceof QuickReply && !mActivity.isChangingConfigurations()) {
            // Only a QuickReply host saves here, and not during a configuration change, when the
            // fragment is rebuilt from its saved state.
            saveDraft(mActivity, mThread, mEditor, mChipsManager, mMmsImagePreviewContainer);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // A missing menu item or an adapter not yet built throws NullPointerException, which is
        // printed and ends the remaining updates for this pass.
        try {
            menu.findItem(R.id.menu_conversation_multi_select_delete).setVisible(mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_conversation_multi_select_cancel).setVisible(mAdapter.mMultiSelectEnabled
                    || mGroupContactsContainer != null && mGroupContactsContainer.getVisibility() == View.VISIBLE);
            // Calling is hidden for group threads and during multi-select.
            menu.findItem(R.id.menu_conversation_call).setVisible(!mThread.isGroup() && !mAdapter.mMultiSelectEnabled);

            // The notification sub-settings are enabled only while notifications are on for this
            // thread, and their checkmarks mirror the stored per-thread values.
            menu.findItem(R.id.menu_notifications_toggle).setChecked(Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_sound_toggle).setEnabled(Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_vibrations_toggle).setEnabled(Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_ringtone).setEnabled(Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_led_color).setEnabled(Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_vibration_pattern).setEnabled(Preferences.sInstance.isThreadsNotificationsEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_sound_toggle).setChecked(Preferences.sInstance.isThreadsNotificationSoundEnabled(mThread.id));
            menu.findItem(R.id.menu_notifications_vibrations_toggle).setChecked(Preferences.sInstance.isThreadsNotificationVibrationEnabled(mThread.id));
            menu.findItem(R.id.menu_bubbles_toggle).setChecked(Preferences.sInstance.getBubblesEnabled(mThread.id));

            // All the items listed below are hidden while multi-select is active.
            menu.findItem(R.id.menu_conversation_multi_select).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_color_picker).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_bubbles_toggle).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_notifications_toggle).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_notifications_sound_toggle).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_notifications_vibrations_toggle).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_notifications_ringtone).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_notifications_led_color).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_notifications_vibration_pattern).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_signature).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_delete_thread).setVisible(!mAdapter.mMultiSelectEnabled);
            menu.findItem(R.id.menu_background).setVisible(!mAdapter.mMultiSelectEnabled);

            menu.findItem(R.id.menu_conversation_mms_people).setVisible(!mAdapter.mMultiSelectEnabled);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // reloadAdapter restarts loader 0 for a valid thread on each resume, so messages that
        // arrived while paused are loaded.
        reloadAdapter();

        Preferences.sInstance.prefs.registerOnSharedPreferenceChangeListener(this);
        // registerSticky also delivers the latest sticky event of each subscribed type at once,
        // such as a pending MessageThread or ShowMmsPreview.
        EventBus.getDefault().registerSticky(this);

        handleToolbar();

        // Draft restoring, closing the keyboard and the title update happen only for a valid
        // thread on the open thread page.
        if (isValidThread() && threadOpen()) {
            // Restore draft if one exists
            if (DraftsManager.sInstance.draftExists(mThread.id)) {
                restoreDraft();
            }
            mActivity.closeKeyboard();
            mActivity.setTitleText(mThread.name, false);
        }

        // Restored picker dialogs regain this fragment as listener, and the thread background is
        // reloaded from disk.
        reattachDateTimeDialogs();
        updateThreadBackground();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mThread is parceled under SAVED_THREAD, the scroll helper's flag under
        // SAVED_SCROLL_HELPER and the adapter's bundle under SAVED_ADAPTER_STATE.
        outState.putParcelable(SAVED_THREAD, mThread);
        outState.putBoolean("SAVED_SCROLL_HELPER", mHideHelperScrollListener.save());
        outState.putBundle(SAVED_ADAPTER_STATE, mAdapter.save());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A thread color key is "THREAD_COLOR" followed by the thread id, e.g. "THREAD_COLOR42"
        // for thread 42. On a match the overlays follow the new color, the cached conversation
        // image is invalidated and the local copy dropped, so ConversationsCache builds a fresh
        // one for ContactColorImageListener.
        if (mThread != null && key.equals("THREAD_COLOR" + mThread.id)) {
            if (Preferences.sInstance.isContactColorDefault(mThread.id)) {
                mActivity.setAppOverlaysToDefault();
            } else {
                mActivity.setAppOverlaysToThreadColor(Preferences.sInstance.getContactColor(mThread.id, false));
            }
            // Invalidate for future loading
            ConversationsCache.sInstance.updateCahedConversationImage(mActivity, mThread);
            // Clear local cached copy of conversation image
            mThread.conversationImage = null;
            // Generate new copy
            ConversationsCache.sInstance.getContactImageForThread(mActivity, mThread, new ContactColorImageListener(this));
        } else if (key.equals("KEYBOARD_TYPE")) {
            // The editor picks up a new keyboard type without reopening the thread.
            mEditor.setInputType(Preferences.sInstance.getKeyboardType());
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        // First step of scheduling: the chosen time rides to the date picker in its arguments
        // under "hour" and "minute", and the date picker starts on today's date; its tag is what
        // reattachDateTimeDialogs looks up.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setArguments(args);
        datePickerDialog.show(mActivity.getFragmentManager(), DatePickerDialog.class.getName());
    }

    /**
     * Reset cursor and restore scroll position, may be called on new incoming cursor data
     */
    public void reloadAdapter() {
        // restartLoader drops loader 0's current data and reloads for mThread's id; detached
        // fragments and invalid threads skip it. An IllegalStateException from the loader manager
        // is printed and ignored.
        if (!isDetached() && isValidThread()) {
            try {
                Bundle loaderArgs = new Bundle();
                loaderArgs.putLong("THREAD_ID", mThread.id);
                getLoaderManager().restartLoader(0, loaderArgs, mAdapter);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detects if a MMS has been selected, if so shows preview
     */
    public void restoreMmsAttachmentPreview() {
        // MessageManager keeps the attachment and attaching state across view rebuilds, so a new
        // view shows the preview and, while a pick is still in progress, the loading child.
        if (MessageManager.sInstance.hasNonTextAttachment()) {
            showMmsPreview();
        }
        if (MessageManager.sInstance.mIsAttaching) {
            mAttachSwitcher.setDisplayedChild(ATTACHING);
        }
    }

    /**
     * True in multi-select, or for a not-yet-existing thread holding text or attachment bytes but
     * no chips, which is the case saveDraft cannot store. Typed text with zero chips asks before
     * discarding; the same text with one chip returns false and leaves back to the normal path.
     */
    @Override
    public boolean shouldOverrideBack() {
        return mAdapter.mMultiSelectEnabled || (mThread.type != MessageThread.Type.EXISTING_THREAD
                && (MessageManager.sInstance.mBytes.length != 0
                || mEditor.length() != 0) && mChipsManager.currentChipCount() == 0);
    }

    public void showMmsPreview() {
        // Show MMS preview
        String mimeType = MessageManager.sInstance.mMimeType;
        Class klass = ThreadFragment.this.getClass();
        klass.getSimpleName();
        // Rotate is offered only for images other than GIF. The preview follows the MIME type in
        // the order image, video, audio, vCard, and a type matching none of them shows no preview.
        mRotateAttachment.setVisibility(ContentType.isImageType(mimeType) && !mimeType.equals("image/gif") ? View.VISIBLE : View.GONE);
        if (ContentType.isImageType(mimeType)) {
            showMmsImagePreview();
        } else if (ContentType.isVideoType(mimeType)) {
            showMmsVideoPreview();
        } else if (ContentType.isAudioType(mimeType)) {
            showMmsAudioPreview();
        } else if (ContentType.isVCard(mimeType)) {
            showMmsContactPreview();
        }
        klass = MessageManager.class;
        klass.getSimpleName();
    }

    /**
     * Opens the URI in an outside viewer in a new task, granting it read access to the URI. A
     * missing viewer posts activity_not_found with the MIME type; any other failure, including a
     * null URI, posts unable_to_view_file.
     */
    public void viewUri(Uri rawUri, String mime) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Class klass = ThreadAdapter.class;
            klass.getSimpleName();
            new StringBuilder("Uri: ").append(rawUri.toString()).append(", Type: ").append(mime);
            intent.setDataAndType(rawUri, mime);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.activity_not_found), mime)));
            } else {
                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.unable_to_view_file), mime)));
            }
        }
    }
}
