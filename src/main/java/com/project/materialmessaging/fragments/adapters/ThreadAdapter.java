/*
 * RecyclerView adapter for the messages of one conversation thread: each row's message is fetched
 * from ThreadCache by position and the current cursor, and its kind and box pick the row type,
 * layout and holder. Multi-select state, made of selected message URIs and positions queued for
 * deletion, lives in public fields and round-trips through save and restore. swapCursor replaces
 * the cursor and fires one-shot callbacks. It also toggles a message's lock flag on a background
 * executor, shows the resend/delete popup, and derives per-contact colors.
 */
package com.project.materialmessaging.fragments.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony.Sms;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.caches.ThreadCache.Message;
import com.project.materialmessaging.caches.ThreadCache.MmsMessage;
import com.project.materialmessaging.caches.ThreadCache.MmsMessage.MmsBox;
import com.project.materialmessaging.caches.ThreadCache.SmsMessage;
import com.project.materialmessaging.caches.ThreadCache.SmsMessage.SmsBox;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;
import com.project.materialmessaging.fragments.callbacks.DeleteListener;
import com.project.materialmessaging.fragments.callbacks.ResendListener;
import com.project.materialmessaging.fragments.holders.MmsHolder;
import com.project.materialmessaging.fragments.holders.SmsHolder;
import com.project.materialmessaging.fragments.holders.ThreadHolder;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ResourceUtils;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadAdapter extends RecyclerView.Adapter<ThreadHolder>
{
    /**
     * Bundle keys shared by save and restore, so both must use the same three names.
     */
    private static final String SAVED_MULTI_SELECT_MODE = "SAVED_MULTI_SELECT_MODE";
    private static final String SAVED_MULTI_SELECTED_ITEMS = "SAVED_MULTI_SELECTED_ITEMS";
    private static final String SAVED_POSITIONS_SELECTED_TO_BE_DELETED = "SAVED_POSITIONS_SELECTED_TO_BE_DELETED";

    // ROW TYPES
    private static final int SMS_INCOMING  = 0;
    /**
     * Row types 0 to 3 are produced by getItemViewType and switched on in onCreateViewHolder; the
     * -1 it returns for unknown message types falls to the default incoming-text layout.
     */
    private static final int SMS_OUTGOING  = 1;
    private static final int MMS_INCOMING  = 2;
    private static final int MMS_OUTGOING  = 3;

    // ---------------------------------------------------------------------------------------------
    // PUBLIC

    // COLORS
    public Drawable mSolidWhite;
    /**
     * Set only by updateContactColor, as the contact color lightened by half; null until that
     * method runs with a valid thread.
     */
    public ColorDrawable mSelectedColor;
    /**
     * mBlack and mGray come from the constructor: the plain incoming bubble background and its
     * variant with error.
     */
    public Drawable mBlack;
    public Drawable mGray;
    /**
     * Filter that paints the contact color over bubbles in SRC_ATOP mode; set only by
     * updateContactColor.
     */
    public ColorFilter mContactColor;

    // MULTI SELECT
    public boolean mMultiSelectEnabled = false;
    /**
     * Holds the selected message URIs as Parcelables, because save writes them with
     * putParcelableArrayList; copy-on-write allows iterating while other code adds or removes.
     */
    public CopyOnWriteArrayList mMultiSelectedMessageUris = new CopyOnWriteArrayList();
    /**
     * Positions queued for deletion; the cursor-loader subclass reads this on a shrinking load to
     * pick a single removal or a full refresh, then clears it.
     */
    public ArrayList mPositionRequestedToBeDeleted = new ArrayList();

    // CALLBACKS
    public CopyOnWriteArrayList mCursorChangeCallbacks = new CopyOnWriteArrayList();
    /**
     * Fired only when a swapped-in cursor has more rows than the old one, while
     * mCursorChangeCallbacks fires on every non-null swap; both lists drop each callback after
     * calling it.
     */
    public CopyOnWriteArrayList mCursorCountChangeCallback = new CopyOnWriteArrayList();

    // ---------------------------------------------------------------------------------------------
    // PRIVATE

    Messager mActivity;
    ThreadFragment mFragment;
    /**
     * Starts as a DummyCursor so getItemCount and swapCursor have a cursor to ask before the first
     * real one arrives.
     */
    private Cursor mCursor = new DummyCursor();
    /**
     * Bound to the main looper so posted work touches views and adapter state on the UI thread
     * whatever thread posts it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    // ---------------------------------------------------------------------------------------------
    // PUBLIC

    public ThreadAdapter(Messager activity, ThreadFragment fragment)
    {
        this.mActivity = activity;
        this.mFragment = fragment;

        mSolidWhite = mActivity.getDrawable(R.drawable.text_select_solid_white_background);
        mBlack = mActivity.getDrawable(R.drawable.bubble_background_incoming);
        mGray = mActivity.getDrawable(R.drawable.bubble_background_incoming_with_error);
    }

    /**
     * Returns the id of the message at the given position.
     * @param position position of item
     * @return long id of the message
     */
    @Override
    public long getItemId(int position)
    {
        // The id comes from the ThreadCache entry for this position, which the cache resolves
        // against the current cursor.
        return ThreadCache.sInstance.get(position, mCursor).id;
    }

    /**
     * Finds the correct version of ThreadViewHolder to use based on the Message type.
     * @param position position of item
     * @return int row type, or -1 for an unknown message type
     */
    @Override
    public int getItemViewType(int position)
    {
        Message message = ThreadCache.sInstance.get(position, mCursor);

        switch (message.type)
        {
            case SMS:
                // Only the inbox counts as incoming; any other SMS box, such as sent, gives
                // SMS_OUTGOING (1).
                return ((SmsMessage) message).smsBox == SmsBox.INBOX ? SMS_INCOMING : SMS_OUTGOING;
            case MMS:
                return ((MmsMessage) message).mmsBox == MmsBox.INBOX ? MMS_INCOMING : MMS_OUTGOING;
            default:
                // Unknown types reach the default branch of onCreateViewHolder, which builds an
                // incoming SMS holder.
                return -1;
        }
    }

    /**
     * Get number of items in this adapter.
     * @return total item count
     */
    @Override
    public int getItemCount()
    {
        // A closed cursor is reported as zero rows.
        return (mCursor.isClosed() ? 0 : mCursor.getCount());
    }

    // ---------------------------------------------------------------------------------------------
    // MULTI SELECT HELPERS

    /**
     * Clear multi-select helper
     */
    public void clearMultiSelect(final boolean notify)
    {
        // Posted to the main thread, so the reset happens later than the call returns; callers see
        // the old selection until the runnable runs.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mMultiSelectEnabled = false;
                mMultiSelectedMessageUris.clear();
                mPositionRequestedToBeDeleted.clear();
                // Lets the scroll helper react to state changes again; restore turns this off
                // while multi-select is active.
                mFragment.mHideHelperScrollListener.skipStateChangeRequests = false;

                mActivity.invalidateOptionsMenu();
                // With notify false the caller is expected to issue its own, narrower,
                // notification.
                if (notify) notifyDataSetChanged();
            }
        });
    }

    /**
     * Gets messages that are currently selected.
     * @return uri strings of the selected messages
     */
    public ArrayList getSelectedMessageUris()
    {
        // Each stored object is turned into its string form, so the result is a plain list of URI
        // strings detached from the live selection.
        ArrayList messageUriStrings = new ArrayList();
        for (Object objMessageUri : mMultiSelectedMessageUris)
        {
            messageUriStrings.add(objMessageUri.toString());
        }

        return messageUriStrings;
    }

    // ---------------------------------------------------------------------------------------------
    // VIEWHOLDER

    @Override
    public void onBindViewHolder(ThreadHolder holder, int position)
    {
        // The holder is given the message before binding, so bindUpdatedData works on this row's
        // message and not on a recycled one.
        holder.updateHolderWithMessage(ThreadCache.sInstance.get(position, mCursor));
        holder.bindUpdatedData();
    }

    @Override
    public ThreadHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType comes from getItemViewType: text layouts get SmsHolder, attachment layouts get
        // MmsHolder.
        switch (viewType)
        {
            case SMS_INCOMING:
                return new SmsHolder(mFragment, (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.list_item_message_stream_received_text, parent, false));
            case SMS_OUTGOING:
                return new SmsHolder(mFragment, (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.list_item_message_stream_sent_text, parent, false));
            case MMS_INCOMING:
                return new MmsHolder(mFragment, (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.list_item_message_stream_received_attachment, parent, false));
            case MMS_OUTGOING:
                return new MmsHolder(mFragment, (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.list_item_message_stream_sent_attachment, parent, false));
            default:
                return new SmsHolder(mFragment, (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.list_item_message_stream_received_text, parent, false));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // CALLBACKS

    private void hitCursorChangeCallbacks()
    {
        // Iteration runs over a copy-on-write snapshot, so removing each callback inside the loop
        // is allowed; a callback added during the loop waits for the next swap.
        for (Object objCursorChangeCallback : mCursorChangeCallbacks)
        {
            CursorChangeCallback cursorChangeCallback = (CursorChangeCallback) objCursorChangeCallback;

            cursorChangeCallback.onCursorChanged();
            mCursorChangeCallbacks.remove(cursorChangeCallback);
        }
    }

    /**
     * Same one-shot pattern as above, but swapCursor calls this only when the row count grows.
     */
    private void hitCursorCountChangeCallbacks()
    {
        for (Object objCursorChangeCallback : mCursorCountChangeCallback)
        {
            CursorChangeCallback cursorChangeCallback = (CursorChangeCallback) objCursorChangeCallback;

            cursorChangeCallback.onCursorChanged();
            mCursorCountChangeCallback.remove(cursorChangeCallback);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ACTIONS

    public void processLock(final Uri messageUri, final Message message)
    {
        // Runs on the shared executor: flips the cached message's lock flag, posts a locked or
        // unlocked notice, then writes 1 or 0 to the locked column of the row at messageUri.
        ExecutorManager.mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The in-memory flag flips before the database write, so a rebind in between
                // already shows the new state.
                message.lock = !message.lock;
                ContentValues contentValues = new ContentValues();

                if (message.lock)
                {
                    contentValues.put(Sms.LOCKED, 1);
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.messaging_locked)));
                }
                else
                {
                    contentValues.put(Sms.LOCKED, 0);
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.messaging_unlocked)));
                }

                // No selection is given, so the update targets only the row the URI identifies.
                SqliteWrapper.update(mActivity, mActivity.getContentResolver(), messageUri, contentValues, null, null);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // LIFECYCLE

    public void restore(Bundle savedInstanceState)
    {
        // Each key is read only when present, so a bundle missing a key leaves that field at its
        // current value.
        if (savedInstanceState != null && savedInstanceState.containsKey(ThreadAdapter.SAVED_MULTI_SELECT_MODE))
        {
            mMultiSelectEnabled = savedInstanceState.getBoolean(ThreadAdapter.SAVED_MULTI_SELECT_MODE);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(ThreadAdapter.SAVED_MULTI_SELECTED_ITEMS))
        {
            mMultiSelectedMessageUris = new CopyOnWriteArrayList(savedInstanceState.getParcelableArrayList(ThreadAdapter.SAVED_MULTI_SELECTED_ITEMS));
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(ThreadAdapter.SAVED_POSITIONS_SELECTED_TO_BE_DELETED))
        {
            mPositionRequestedToBeDeleted = (ArrayList) savedInstanceState.getSerializable(ThreadAdapter.SAVED_POSITIONS_SELECTED_TO_BE_DELETED);
        }

        // When multi-select is restored, the menu is rebuilt and the scroll helper is reset to its
        // default for the current thread view, then held still until clearMultiSelect releases it.
        if (mMultiSelectEnabled)
        {
            mActivity.invalidateOptionsMenu();
            mFragment.mHideHelperScrollListener.setDefault(mActivity.isThreadShowing());
            mFragment.mHideHelperScrollListener.skipStateChangeRequests = true;
        }
    }

    public Bundle save()
    {
        Bundle bundle = new Bundle();

        // MULTI SELECT

        bundle.putBoolean(ThreadAdapter.SAVED_MULTI_SELECT_MODE, mMultiSelectEnabled);
        // putParcelableArrayList needs an ArrayList, so the selection is copied out of the
        // copy-on-write list.
        bundle.putParcelableArrayList(ThreadAdapter.SAVED_MULTI_SELECTED_ITEMS, new ArrayList(mMultiSelectedMessageUris));
        bundle.putSerializable(ThreadAdapter.SAVED_POSITIONS_SELECTED_TO_BE_DELETED, mPositionRequestedToBeDeleted);

        return bundle;
    }

    // ---------------------------------------------------------------------------------------------
    // DELETE POPUP

    public void showResendDeleteDialog(final ThreadHolder holder, View parentView, final ResendListener resendListener, final DeleteListener deleteListener)
    {
        // Indexes into R.array.messagePopup: item 0 resends, item 1 deletes.
        final int RESEND = 0;
        final int DELETE = 1;

        ArrayAdapter arrayAdapter = ArrayAdapterBuilder.createFromResource(mActivity, R.array.messagePopup, R.layout.list_item_popup_conversation_menu);

        // The popup is kept on the activity, replacing any previous one, so it can be dismissed
        // from the click handler below.
        mActivity.messageContextPopup = mActivity.initPopupWindow(arrayAdapter);
        mActivity.messageContextPopup.setAnchorView(parentView);
        mActivity.messageContextPopup.setAdapter(arrayAdapter);
        mActivity.messageContextPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Any dismissal, by item click or by tapping outside, clears the row's selected
                // look.
                holder.setUnselected();

            }
        });

        // Clicklistener for individual items
        mActivity.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, final View view, final int position, long id)
            {
                // The chosen action runs 250 ms later on the main thread; the popup is dismissed
                // first, then the listener is called.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Dismiss popup
                        mActivity.messageContextPopup.dismiss();

                        switch (position)
                        {
                            case RESEND:
                            {
                                resendListener.onResend();
                                // The resent notice is posted as soon as onResend returns,
                                // whatever it did.
                                EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.messaging_message_resent)));
                                break;
                            }

                            case DELETE:
                            {
                                deleteListener.onDelete();
                                break;
                            }

                            default:
                            {
                                // Positions past DELETE only dismiss the popup.
                                break;
                            }
                        }
                    }
                }, 250);
            }
        });

        // Show popup
        mActivity.messageContextPopup.show();
    }

    // ---------------------------------------------------------------------------------------------
    // DATA

    public void swapCursor(Cursor cursor)
    {
        // A null cursor is ignored and the old one kept; no RecyclerView notification is sent
        // here, so callers must notify.
        if (cursor != null)
        {
            // The old count is read before replacing, from the DummyCursor on the first swap.
            int previousCount = mCursor.getCount();
            mCursor = cursor;

            // Example: 10 rows to 12 fires the count callbacks; 12 to 11 or 12 to 12 does not.
            if (mCursor.getCount() > previousCount)
            {
                hitCursorCountChangeCallbacks();
            }

            // General callbacks run after the count callbacks, on every non-null swap.
            hitCursorChangeCallbacks();
        }
    }

    public Cursor getCursor()
    {
        return mCursor;
    }

    public void updateContactColor()
    {
        // With no valid thread, both colors keep their previous values.
        if (mFragment.isValidThread())
        {
            // White means no custom color is set for this contact
            if (Preferences.sInstance.getContactColor(mFragment.mThread.id, false) == Color.WHITE)
            {
                // No saved color, so the theme's attribute_color is used for the filter and,
                // lightened by 0.5, for the selection color.
                mContactColor = new PorterDuffColorFilter(mActivity.getResources().getColor(ResourceUtils.getResIdFromAttribute(mActivity, R.attr.attribute_color)), PorterDuff.Mode.SRC_ATOP);
                mSelectedColor = new ColorDrawable(ViewUtils.lighter(mActivity.getResources().getColor(ResourceUtils.getResIdFromAttribute(mActivity, R.attr.attribute_color)), 0.5f));
            }
            else
            {
                // The contact's saved color is used for both the filter and the lightened
                // selection color.
                mContactColor = new PorterDuffColorFilter(Preferences.sInstance.getContactColor(mFragment.mThread.id, false), PorterDuff.Mode.SRC_ATOP);
                mSelectedColor = new ColorDrawable(ViewUtils.lighter(Preferences.sInstance.getContactColor(mFragment.mThread.id, false), 0.5f));
            }
        }
    }
}
