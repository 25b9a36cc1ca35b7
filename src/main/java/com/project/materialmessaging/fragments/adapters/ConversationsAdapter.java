/*
 * Binds a cursor of conversation threads to rows of a RecyclerView, building each row from a
 * MessageThread fetched through ConversationsCache and styling it by the app tint. The adapter
 * holds the current cursor and the multi-select state (an enabled flag plus the selected thread
 * ids); row holders read that state through their fragment's adapter reference, and save/restore
 * carry it across a Bundle. swapCursor replaces the cursor and fires two lists of one-shot
 * callbacks. A tap on a row posts the thread on the EventBus, or toggles its selection in
 * multi-select mode. Swipes and long-press menu items open confirm dialogs or call ThreadUtils,
 * logging analytics events, and much of the view work is posted to main-looper handlers.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daimajia.swipe.SwipeLayout;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.classes.RobotoTextView;
import com.project.materialmessaging.fragments.ConfirmFragment;
import com.project.materialmessaging.fragments.ConfirmFragment.ConfirmFragmentType;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.ImageGallery;
import com.project.materialmessaging.fragments.callbacks.ContactPhotoClickListener;
import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager.DefaultMessagingAppResult;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.utils.AnimationUtils;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.Emoji;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ResourceUtils;
import com.project.materialmessaging.utils.ThreadUtils;
import com.project.materialmessaging.utils.ThreadUtils.MmsImagesCallback;
import com.project.materialmessaging.utils.TimeFormat;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConversationsAdapter extends RecyclerView.Adapter {
    Messager mMessager;
    ConversationsFragment mFragment;

    /**
     * One-shot listeners run on the next swapCursor that gets a non-null cursor. Each is removed
     * right after it fires, so a listener that wants later swaps has to add itself again.
     */
    public CopyOnWriteArrayList<CursorChangeCallback> mCursorChangeCallbacks = new CopyOnWriteArrayList<>();

    /**
     * One-shot listeners that fire only when the new cursor has more rows than the old one. They
     * run before mCursorChangeCallbacks and are also removed after firing.
     */
    public CopyOnWriteArrayList<CursorChangeCallback> mCursorCountChangeCallback = new CopyOnWriteArrayList<>();

    /**
     * Static so holders can call it without an adapter reference; whichever subscriber takes
     * MessageThread events on the default bus handles opening the thread.
     */
    public static void loadThread(MessageThread thread) {
        EventBus.getDefault().post(thread);
    }

    /**
     * While true, taps and long presses on rows toggle selection instead of opening the thread or
     * showing the popup menu.
     */
    public boolean mMultiSelectEnabled = false;

    /**
     * restore() replaces this list with a new instance, so holders look it up through
     * mFragment.mAdapter on each use rather than keeping the reference.
     */
    public CopyOnWriteArrayList mMultiSelectedThreadIds = new CopyOnWriteArrayList();

    public ConversationsAdapter(Messager messager, ConversationsFragment fragment) {
        mMessager = messager;
        mFragment = fragment;
    }

    private static final String SAVED_MULTI_SELECT_MODE = "SAVED_MULTI_SELECT_MODE";
    private static final String SAVED_MULTI_SELECTED_ITEMS = "SAVED_MULTI_SELECTED_ITEMS";

    /**
     * Lets clearMultiSelect run its state and menu changes on the UI thread whatever thread calls
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reverses what restore does in multi-select mode: clears the flag and ids, lets the scroll
     * listener accept state changes again and rebuilds the options menu. With withRefresh false,
     * rows keep showing their selection marker until they are next bound.
     */
    public void clearMultiSelect(final boolean withRefresh) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMultiSelectEnabled = false;
                mMultiSelectedThreadIds.clear();
                mFragment.mHideHelperScrollListener.skipStateChangeRequests = false;
                mMessager.invalidateOptionsMenu();
                if (withRefresh)
                    notifyDataSetChanged();
            }
        });
    }

    /**
     * Each key is checked on its own, so a Bundle holding only one of them restores only that
     * part, and a null Bundle leaves the defaults. When multi-select comes back on, the menu is
     * rebuilt and the scroll listener is reset to its default for the current page and then locked
     * against state change requests.
     */
    public void restore(Bundle savedInstance) {
        if (savedInstance != null && savedInstance.containsKey(SAVED_MULTI_SELECT_MODE)) {
            mMultiSelectEnabled = savedInstance.getBoolean(SAVED_MULTI_SELECT_MODE);
        }
        if (savedInstance != null && savedInstance.containsKey(SAVED_MULTI_SELECTED_ITEMS)) {
            // The restored ids go into a new list, so any reference to the old list stops seeing
            // changes.
            mMultiSelectedThreadIds = new CopyOnWriteArrayList(savedInstance.getParcelableArrayList(
                    SAVED_MULTI_SELECTED_ITEMS));
        }
        if (mMultiSelectEnabled) {
            mMessager.invalidateOptionsMenu();
            mFragment.mHideHelperScrollListener.setDefault(
                    mMessager.isConversationsShowing());
            mFragment.mHideHelperScrollListener.skipStateChangeRequests = true;
        }
    }

    /**
     * The ids are copied into an ArrayList because the Bundle API takes an ArrayList, not a
     * CopyOnWriteArrayList.
     */
    public Bundle save() {
        Bundle saved = new Bundle();
        saved.putBoolean(SAVED_MULTI_SELECT_MODE, mMultiSelectEnabled);
        saved.putParcelableArrayList(SAVED_MULTI_SELECTED_ITEMS, new ArrayList(mMultiSelectedThreadIds));
        return saved;
    }

    /**
     * Starting with a DummyCursor lets getItemCount and swapCursor call getCount before any real
     * cursor arrives, without null checks.
     */
    private Cursor mCursor = new DummyCursor();

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * The same shared cursor comes back for every position, so the caller must read the row before
     * anything else moves it.
     */
    private Cursor getThreadsCursorForPosition(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    /**
     * A closed cursor counts as empty, so the list asks for no rows instead of reading from a
     * closed cursor.
     */
    @Override
    public int getItemCount() {
        if (mCursor.isClosed())
            return 0;
        else
            return mCursor.getCount();
    }

    /**
     * A null cursor is ignored: the old one stays and no callbacks fire. Growing from 10 rows to
     * 12 fires the count callbacks and then the change callbacks; going from 12 to 12 or to 8
     * fires only the change callbacks. The replaced cursor is not closed here.
     */
    public void swapCursor(Cursor cursor) {
        if (cursor != null) {
            // The old count is read first because after the next line mCursor is the new cursor.
            int lastCount = mCursor.getCount();

            mCursor = cursor;

            if (mCursor.getCount() > lastCount) {
                hitCursorCountChangeCallbacks();
            }

            hitCursorChangeCallbacks();
        }
    }

    /**
     * The loop walks a snapshot of the copy-on-write list, so removing each callback while
     * iterating does not throw. Callbacks added from inside onCursorChanged are not run in this
     * pass; they wait for the next swap.
     */
    private void hitCursorChangeCallbacks() {
        for (CursorChangeCallback c : mCursorChangeCallbacks) {
            c.onCursorChanged();
            mCursorChangeCallbacks.remove(c);
        }
    }

    /**
     * Same snapshot-and-remove pattern as hitCursorChangeCallbacks, for the count-growth
     * listeners.
     */
    private void hitCursorCountChangeCallbacks() {
        for (CursorChangeCallback c : mCursorCountChangeCallback) {
            c.onCursorChanged();
            mCursorCountChangeCallback.remove(c);
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ConversationHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder((ConversationHolder) viewHolder, position);
    }

    /**
     * The cursor is moved to the row before the cache lookup, and the position is passed along
     * with it.
     */
    public void onBindViewHolder(ConversationHolder viewHolder, int position) {
        viewHolder.updateThread(ConversationsCache.sInstance.get(mMessager, this,
                getThreadsCursorForPosition(position), position));
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mMessager).inflate(R.layout.item_conversation, viewGroup, false);
        return new ConversationHolder(v, mFragment, mMessager);
    }

    /**
     * Holds the views and listeners of one row. The listeners are built once per holder and
     * pointed at a new thread on every updateThread, because holders are recycled across threads.
     */
    public static class ConversationHolder extends RecyclerView.ViewHolder {
        public ContactPhotoClickListener contactPhotoClickListener;
        public OnThreadClickListener threadClickListener = new OnThreadClickListener();

        public OnThreadLongClickListener threadLongClickListener = new OnThreadLongClickListener();

        /**
         * An empty thread stands in before the first bind, so the swipe and long-press paths never
         * see a null mThread.
         */
        public MessageThread mThread = new MessageThread();

        @InjectView(R.id.contact_image) public ImageView contactImage;

        @InjectView(R.id.name)
        public RobotoTextView name;

        @InjectView(R.id.snippet)
        public RobotoTextView snippet;

        @InjectView(R.id.mmsPreview)
        public ImageView mmsAttachmentPreview;

        @InjectView(R.id.draft)
        public TextView draft;

        @InjectView(R.id.error_count)
        public TextView failed;

        @InjectView(R.id.editor_separator)
        View editorSeparator;

        @InjectView(R.id.selected)
        View selected;

        @InjectView(R.id.top_layer)
        FrameLayout mTopLayer;

        @InjectView(R.id.contact_swipe)
        SwipeLayout mSwipeLayout;

        @InjectView(R.id.left_action_item)
        View mLeftActionItem;

        @InjectView(R.id.right_action_item)
        View mRightActionItem;

        @InjectView(R.id.message_count)
        TextView mMessageCount;

        @InjectView(R.id.conversation_date)
        TextView mConversationDate;

        Handler mHandler;

        ConversationsFragment mFragment;

        Messager mMessager;

        View mRootView;

        public ConversationHolder(View itemView, ConversationsFragment fragment, final Messager messager) {
            super(itemView);
            mHandler = new Handler(Looper.getMainLooper());
            mFragment = fragment;
            mMessager = messager;
            mRootView = itemView;

            ButterKnife.inject(this, itemView);

            // Both action views are registered as drag edges, so a row can slide either way to
            // reveal one of them.
            mSwipeLayout.addDrag(SwipeLayout.DragEdge.Left, mLeftActionItem);
            mSwipeLayout.addDrag(SwipeLayout.DragEdge.Right, mRightActionItem);
            mSwipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                // The edge is recorded when the row opens and read when it closes, so the action
                // runs after the row has slid back.
                private SwipeLayout.DragEdge mPendingDragEdge;

                @Override
                public void onStartOpen(SwipeLayout swipeLayout) {
                }

                @Override
                public void onOpen(SwipeLayout swipeLayout) {
                    // An opened row closes itself with animation after 150 ms; the action for the
                    // edge runs in onClose, not here.
                    mPendingDragEdge = swipeLayout.getDragEdge();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout.close(true);
                        }
                    }, 150);
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {
                    // A close with no recorded edge does nothing, and the edge is cleared
                    // afterwards, so each open triggers at most one action.
                    if (mPendingDragEdge != null) {
                        switch (mPendingDragEdge) {
                            case Left:
                                // Left swipe asks for confirmation before deleting the whole
                                // thread by id.
                                AnalyticsManager.sInstance.sendEvent(ConversationsAdapter.class.getSimpleName()
                                        , "swipe"
                                        , "DELETE");
                                ConfirmFragment.newInstance(ConfirmFragmentType.DELETE_CONVERSATION, mThread.id, mMessager.getString(R.string.delete_conversation_question)).show(mMessager);
                                break;
                            case Right:
                                // A call needs one phone number, so group threads skip the call.
                                if (!mThread.isGroup()) {
                                    AnalyticsManager.sInstance.sendEvent(ConversationsAdapter.class.getSimpleName()
                                            , "swipe"
                                            , "CALL");
                                    ConfirmFragment.newInstance(ConfirmFragmentType.CALL, mThread.getSmsPhoneNumber()).show(messager);
                                    break;
                                }

                                break;
                        }
                        mPendingDragEdge = null;
                    }
                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout swipeLayout, float xAxisV, float yAxisV) {
                }
            });

            mTopLayer.setOnClickListener(threadClickListener);
            mTopLayer.setOnLongClickListener(threadLongClickListener);

            // Divider visibility is fixed per holder at creation time.
            editorSeparator.setVisibility(Preferences.sInstance.conversationListDividers() ? View.VISIBLE : View.GONE);

            // Sets base colors for each tint. GRAY and LIGHT_GRAY share the same row background
            // but use different separator backgrounds. processNewMessages later overrides the name
            // and snippet colors for unread threads.
            switch (Preferences.sInstance.getAppTint()) {
                case LIGHT: {
                    mTopLayer.setBackgroundResource(R.drawable.material_rect);

                    name.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    snippet.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    editorSeparator.setBackgroundResource(R.drawable.selectable_background_light);
                    mMessageCount.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    mConversationDate.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                }
                break;

                case DARK: {
                    mTopLayer.setBackgroundResource(R.drawable.material_rect_dark);

                    name.setTextColor(mMessager.getResources().getColor(R.color.white));
                    snippet.setTextColor(mMessager.getResources().getColor(R.color.white));
                    editorSeparator.setBackgroundResource(R.drawable.selectable_background_dark);
                    mMessageCount.setTextColor(mMessager.getResources().getColor(R.color.white));
                    mConversationDate.setTextColor(mMessager.getResources().getColor(R.color.white));
                }
                break;

                case GRAY: {
                    mTopLayer.setBackgroundResource(R.drawable.material_rect_gray);

                    name.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    snippet.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    editorSeparator.setBackgroundResource(R.drawable.selectable_background_dark);
                    mMessageCount.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    mConversationDate.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                }
                break;

                case LIGHT_GRAY: {
                    mTopLayer.setBackgroundResource(R.drawable.material_rect_gray);

                    name.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    snippet.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    editorSeparator.setBackgroundResource(R.drawable.selectable_background_grey);
                    mMessageCount.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                    mConversationDate.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                }
                break;
            }

            // Created once per holder; updateThread points it at each new thread.
            contactPhotoClickListener = new ContactPhotoClickListener(mMessager);
            contactImage.setOnClickListener(contactPhotoClickListener);
        }

        /**
         * These match the thread's read field: 0 for unread, 1 for read. Any other value matches
         * neither case in processNewMessages.
         */
        private static final int HAS_UNREAD_MESSAGE = 0;
        private static final int NO_UNREAD_MESSAGES = 1;

        /**
         * Tracks which style this holder's views are showing. Recycled holders carry it over from
         * their last thread, so styling changes only when the read state flips.
         */
        private boolean hasNewMessages = false;

        /**
         * An unread thread gets highlight-colored name and snippet and a bold name; a read thread
         * that follows an unread one gets its tint colors back and the name reset. Example: a
         * holder bound to an unread thread and then recycled for a read one takes the reset
         * branch. A holder bound to read threads twice changes nothing.
         */
        private void processNewMessages() {

            switch (mThread.read) {
                case HAS_UNREAD_MESSAGE: {
                    if (!hasNewMessages) {
                        hasNewMessages = true;
                        // Posted to the name view's queue, so the changes land after the current
                        // bind. The two runnables run in the order they were posted.
                        name.post(new Runnable() {
                            @Override
                            public void run() {
                                name.setTextColor(mMessager.getResources().getColor(ResourceUtils.getResIdFromAttribute(mMessager,
                                        R.attr.holo_blue_bright)));
                                snippet.setTextColor(mMessager.getResources().getColor(ResourceUtils.getResIdFromAttribute(mMessager,
                                        R.attr.holo_blue_bright)));
                            }
                        });
                        name.post(new Runnable() {
                            @Override
                            public void run() {
                                // Passing the current typeface keeps its family and only adds
                                // bold.
                                name.setTypeface(name.getTypeface(), Typeface.BOLD);
                            }
                        });
                    }
                }
                break;
                case NO_UNREAD_MESSAGES: {
                    if (hasNewMessages) {
                        hasNewMessages = false;
                        name.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the same name and snippet colors the constructor sets for
                                // each tint.
                                switch (Preferences.sInstance.getAppTint()) {
                                    case LIGHT:
                                    case GRAY:
                                    case LIGHT_GRAY: {
                                        name.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                                        snippet.setTextColor(mMessager.getResources().getColor(R.color.eight_eight));
                                    }
                                    break;

                                    case DARK: {
                                        name.setTextColor(mMessager.getResources().getColor(R.color.white));
                                        snippet.setTextColor(mMessager.getResources().getColor(R.color.white));
                                    }
                                    break;
                                }
                            }
                        });
                        name.post(new Runnable() {
                            @Override
                            public void run() {
                                name.reset();
                            }
                        });
                    }
                }
                break;
            }
        }

        /**
         * The toggle runs on the main thread, then only this row is redrawn; its position is
         * looked up from the root view in the list.
         */
        protected void processMultiSelectClick() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFragment.mAdapter.mMultiSelectedThreadIds.contains(mThread.id)) {
                        // Integer.valueOf makes this call remove(Object). A plain int would go to
                        // remove(int) and remove by index instead.
                        mFragment.mAdapter.mMultiSelectedThreadIds.remove(Integer.valueOf(mThread.id));
                    } else {
                        mFragment.mAdapter.mMultiSelectedThreadIds.add(mThread.id);
                    }

                    mFragment.mAdapter.notifyItemChanged(mFragment.mList.getChildPosition(mRootView));
                }
            });
        }

        /**
         * Until contacts are loaded the image is INVISIBLE, not GONE, so it keeps its space and
         * the row text does not shift. The drawable is compared by reference so the same image is
         * not set or animated twice. The grow animation plays only while the scroll listener
         * reports settling.
         */
        public void processThreadImage() {
            if (mThread.mContactsLoaded) {
                contactImage.setVisibility(View.VISIBLE);
                if (contactImage.getDrawable() != mThread.conversationImage) {
                    contactImage.setImageDrawable(mThread.conversationImage);
                    if (mFragment != null && mFragment.mHideHelperScrollListener.isSettling())
                        AnimationUtils.growInCenter(contactImage);
                }
            } else {
                contactImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Kept as one field so updateThread can cancel a pending show with removeCallbacks when
         * the holder is rebound.
         */
        private Runnable mMmsPreviewShow = new Runnable() {
            @Override
            public void run() {
                mmsAttachmentPreview.setVisibility(View.VISIBLE);
                // Grows the preview to 50 dp wide and fades in the thread's preview drawable, read
                // from mThread when the runnable runs.
                AnimationUtils.growWidthSetImageFadeIn(mmsAttachmentPreview, mThread.mmsPreview, ViewUtils.dipToPixels(mMessager, 50));
            }
        };

        /**
         * The listeners are pointed at the new thread first, so taps act on it. Recycled views
         * reuse their old state, so every visibility below is set explicitly on each bind.
         */
        public void updateThread(MessageThread thread) {
            mThread = thread;

            contactPhotoClickListener.setThread(mThread);
            threadClickListener.setThread(mThread);

            name.setText(mThread.name);

            if (Preferences.sInstance.messageCount()) {
                mMessageCount.setVisibility(View.VISIBLE);
                mMessageCount.setText(Integer.toString(mThread.messageCount));
            } else {
                mMessageCount.setVisibility(View.GONE);
            }

            if (Preferences.sInstance.conversationDate()) {
                mConversationDate.setVisibility(View.VISIBLE);
                mConversationDate.setText(TimeFormat.go(mMessager, mThread.date, false));
            } else {
                mConversationDate.setVisibility(View.GONE);
            }

            // The marker needs both the mode and the id, so ids left in the list after the mode
            // ends show nothing.
            selected.setVisibility(mFragment.mAdapter.mMultiSelectEnabled && mFragment.mAdapter.mMultiSelectedThreadIds.contains(mThread.id) ? View.VISIBLE : View.GONE);

            draft.setVisibility(DraftsManager.sInstance.draftExists(mThread.id) ? View.VISIBLE : View.GONE);
            failed.setVisibility(Preferences.sInstance.hasFailedMessages(mThread.id) ? View.VISIBLE : View.GONE);

            // Cancels a preview still pending from the previous thread and clears the image, so a
            // recycled row never shows the old attachment. Example: bind thread A with a preview,
            // then rebind to B within 500 ms. A's runnable is removed, and if B has a preview a
            // fresh one is posted and reads B at run time.
            mHandler.removeCallbacks(mMmsPreviewShow);
            mmsAttachmentPreview.setImageDrawable(null);

            if (mThread.showMmsImagePreview) {
//            delay showing the mms preview
                mHandler.postDelayed(mMmsPreviewShow, 500L);
            } else {
                mmsAttachmentPreview.setVisibility(View.GONE);
            }

            // Emoji replacement runs on the snippet before it is shown.
            snippet.setText(Emoji.replaceInText(mThread.snippet), TextView.BufferType.EDITABLE);

            processNewMessages();
            processThreadImage();
        }

        class OnThreadClickListener implements View.OnClickListener {
            private MessageThread mThread;

            final void setThread(MessageThread msgThread) {
                mThread = msgThread;
            }

            /**
             * Outside multi-select, a thread opens only while the pager is idle, so a tap during a
             * page swipe does nothing.
             */
            @Override public void onClick(View v) {
                if (mFragment.mAdapter.mMultiSelectEnabled) {
                    processMultiSelectClick();
                } else {
                    if (mMessager.mPagerScrollState == ViewPager.SCROLL_STATE_IDLE)
                        ConversationsAdapter.loadThread(mThread);
                }
            }
        }

        /**
         * Returning true consumes the long press, so it does not also trigger the click listener.
         */
        class OnThreadLongClickListener implements View.OnLongClickListener {

            @Override
            public boolean onLongClick(View v) {
                if (mFragment.mAdapter.mMultiSelectEnabled) {
                    processMultiSelectClick();
                } else {
                    // The popup is built and shown only inside the callback, once the manager
                    // reports that the app is the default messaging app.
                    DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppResult() {
                        @Override
                        public void isDefaultMessagingApp() {
                            // When read is 1 one menu array is used, otherwise the unread variant.
                            // The handler below maps positions 0 to 3 to the same actions
                            // whichever array was shown, so both arrays need their items in that
                            // order.
                            final ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mMessager, mThread.read == 1 ?
                                    R.array.dialog_messages_long_click :
                                    R.array.dialog_messages_long_click_unread,
                                    R.layout.text_view_list_item_selectable);

                            mMessager.messageContextPopup = mMessager.initPopupWindow(adapter);

                            mMessager.messageContextPopup.setAnchorView(mRootView);
                            mMessager.messageContextPopup.setAdapter(adapter);
                            mMessager.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                // The first four constants are menu positions; UNREAD and READ are
                                // values of the thread's read field.
                                private static final int MARK_UNREAD = 0;
                                private static final int DELETE = 1;
                                private static final int ADD_TO_BLACKLIST = 2;
                                private static final int VIEW_ALL_IMAGES = 3;
                                private static final int UNREAD = 0;
                                private static final int READ = 1;

                                @Override
                                public void onItemClick(AdapterView parent, View view, final int position, long id) {
                                    // The popup is closed and the action runs 250 ms after the
                                    // tap; position is final so the delayed runnable can read it.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMessager.closePopupWindow();
                                            switch (position) {
                                                case MARK_UNREAD:
                                                    // Position 0 toggles: an unread thread is marked
                                                    // read and a read thread is marked unread. Other
                                                    // read values do nothing.
                                                    switch (mThread.read) {
                                                        case UNREAD:
                                                            AnalyticsManager.sInstance.sendEvent(ConversationsAdapter.class.getSimpleName()
                                                                    , "onLongClick"
                                                                    , "MARK_READ");
                                                            ThreadUtils.markRead(mMessager, mThread.id);
                                                            break;
                                                        case READ:
                                                            AnalyticsManager.sInstance.sendEvent(ConversationsAdapter.class.getSimpleName()
                                                                    , "onLongClick"
                                                                    , "MARK_UNREAD");
                                                            ThreadUtils.markUnread(mMessager, mThread.id);
                                                            break;
                                                    }
                                                    break;

                                                case DELETE:
                                                    AnalyticsManager.sInstance.sendEvent(ConversationsAdapter.class.getSimpleName()
                                                            , "onLongClick"
                                                            , "DELETE");
                                                    ConfirmFragment.newInstance(ConfirmFragmentType.DELETE_CONVERSATION,
                                                            mThread.id, mMessager.getString(R.string.delete_conversation_question))
                                                            .show(mMessager);
                                                    break;

                                                case ADD_TO_BLACKLIST:
                                                    AnalyticsManager.sInstance.sendEvent(ConversationsAdapter.class.getSimpleName()
                                                            , "onLongClick"
                                                            , "ADD_TO_BLACKLIST");
                                                    // Blacklisting runs straight away, without a confirm
                                                    // dialog.
                                                    ThreadUtils.addToBlacklist(mMessager, mThread);
                                                    break;

                                                case VIEW_ALL_IMAGES:
                                                    // The gallery opens when the callback delivers the
                                                    // pair, built from its first and second lists.
                                                    ThreadUtils.getMmsImages(mMessager, mThread.id, new MmsImagesCallback() {
                                                        @Override
                                                        public void onMmsImagesRetrieved(Pair images) {
                                                            ImageGallery.newInstance((ArrayList) images.first, (ArrayList) images.second).show(mMessager);
                                                        }
                                                    });
                                                    break;
                                            }
                                        }
                                    }, 250);
                                }
                            });
                            mMessager.messageContextPopup.show();
                        }
                    }, true);
                }
                return true;
            }
        }
    }
}
