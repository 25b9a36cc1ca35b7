/*
 * Shows the conversation list with pull-to-refresh, a debounced search overlay over a blurred
 * snapshot of the list, multi-select deletion and an options menu for snoozing notifications and
 * opening tools. The conversation list loads through loader 0 and search results through loader 1,
 * both driven by adapters created in setupRecyclerView. Views are bound in onCreateView, and
 * EventBus events and the drawer listener are received only between onResume and onPause. Search,
 * drawer and configuration-change flags go through onSaveInstanceState and are read back in
 * onCreateView, so a recreated fragment reopens search with its query and skips the fresh-load
 * scroll. Most delayed work is posted to mHandler on the main looper.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.project.materialmessaging.MaterialJobScheduler;
import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.caches.ThreadCache;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.Blur;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.classes.MaterialLayoutManager;
import com.project.materialmessaging.classes.OnBackPressed;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapter;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapterWithCallbacks;
import com.project.materialmessaging.fragments.adapters.SearchAdapterWithCallbacks;
import com.project.materialmessaging.fragments.callbacks.CloseSearchCallback;
import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;
import com.project.materialmessaging.fragments.classes.DeleteAllSelectedConversations;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.fragments.classes.ReloadConversationList;
import com.project.materialmessaging.fragments.classes.ScrollToTopOnCursorChange;
import com.project.materialmessaging.listeners.DrawerListener;
import com.project.materialmessaging.listeners.HideExtraOnScrollListener;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.FingerprintManager;
import com.project.materialmessaging.managers.TypefaceManager;
import com.project.materialmessaging.utils.AnimationUtils;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.DeleteUtils;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ResourceUtils;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Acts as its own refresh, search-query, click and drawer listener, so every callback shares the
 * fields below.
 */
public class ConversationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, View.OnClickListener, DrawerListener {
    private static final String SEARCH_STATUS = "SEARCH_STATUS";
    private static final String SEARCH_QUERY = "SEARCH_QUERY";
    private static final String CONFIGURATION_CHANGE = "CONFIGURATION_CHANGE";
    private static final String DRAWER_STATE = "DRAWER_STATE";
    private static final String SAVED_ADAPTER_STATE = "SAVED_ADAPTER_STATE";
    /**
     * Duration in milliseconds given to every add, move, change and remove animation on both
     * lists.
     */
    public static final int ITEM_ANIMATION = 500;

    @InjectView(R.id.list)
    public RecyclerView mList;
    @InjectView(R.id.search_list)
    public RecyclerView mSearchList;
    public SearchAdapterWithCallbacks mSearchAdapter;
    @InjectView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.search_list_container)
    FrameLayout mSearchListContainer;
    @InjectView(R.id.search_list_background)
    ImageView mSearchListBackground;
    /**
     * Bound to the same view as mAddNewMessageContainer; this reference receives the click
     * listener, and the other is handed to the scroll listener.
     */
    @InjectView(R.id.add_new_message)
    FrameLayout mAddNewMessage;
    @InjectView(R.id.add_new_message)
    FrameLayout mAddNewMessageContainer;

    /**
     * Tied to the main looper, so every runnable posted here touches views on the UI thread,
     * including ones posted from the blur executor.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public ConversationsAdapterWithCallbacks mAdapter;
    private MenuItem mSearchItem;
    public String mSearchQuery = "";
    /**
     * Runs 500 ms after the last query change. An empty query clears the results, and any other
     * query restarts loader 1 with the text in a bundle. An IllegalStateException from the loader
     * manager is printed and swallowed, so the delayed runnable cannot crash the main thread.
     */
    private Runnable mSearchUpdate = new Runnable() {
        @Override
        public void run() {
            try {
                if (TextUtils.isEmpty(mSearchQuery)) {
                    mSearchAdapter.clear();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(SearchAdapterWithCallbacks.SEARCH_FOR, mSearchQuery);
                    getLoaderManager().restartLoader(1, bundle, mSearchAdapter);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    Messager mActivity;
    public MaterialLayoutManager mLayoutManager;
    public HideExtraOnScrollListener mHideHelperScrollListener;
    /**
     * Set as soon as the search action expands and cleared at the start of closeSearch, before the
     * fade-out finishes.
     */
    boolean mSearchOpened = false;
    private boolean mDrawerOpened = false;
    /**
     * Set in onPause from the activity's isChangingConfigurations, saved and read back, then
     * consumed once by handleScrollToTopAndFingerprint.
     */
    private boolean mIsChangingConfigurations = false;

    /**
     * Called from onStart. After a rotation or other configuration change it only clears the flag,
     * so the list keeps its position and the fingerprint prompt is not shown again. On any other
     * start it scrolls to the top, resets the scroll helper and runs the fingerprint check when
     * enabled.
     */
    private void handleScrollToTopAndFingerprint() {
        if(!mIsChangingConfigurations) {
            // Scroll to top on a fresh load
            mLayoutManager.smoothScrollToPosition(mList, null, 0);
            mHideHelperScrollListener.setDefault(mActivity.isConversationsShowing());

            if(Preferences.sInstance.isFingerprintEnabled()) {
                FingerprintManager.sInstance.run(mActivity);
            }
        } else {
            mIsChangingConfigurations = false;
        }
    }

    /**
     * Only page 0 of the activity's pager drives the toolbar from here.
     */
    private void handleToolbar() {
        // Don't update the toolbar if we swiped to messaging
        if(mActivity.mMainViewPager.getCurrentItem() == 0) {
            mActivity.processToolbarLogic();
        }
    }

    public static ConversationsFragment newInstance() {
        return new ConversationsFragment();
    }

    /**
     * Waits 500 ms, then opens an empty temporary thread, but only if the default-app check calls
     * back with the success result.
     */
    final void newMessage() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult() {
                    @Override
                    public void isDefaultMessagingApp() {
                        MessageThread messageThread = new MessageThread();
                        messageThread.type = MessageThread.Type.TEMP_THREAD;
                        ConversationsAdapter.loadThread(messageThread);
                    }
                }, true);
            }
        }, 500);
    }

    /**
     * Reapplies the drawer-open state only when the conversations page is showing. Called before
     * setupRecyclerView, so it can rely only on activity state and the restored flag.
     */
    private void restoreDrawerState() {
        if (mActivity.mMainViewPager.getCurrentItem() == 0 && mDrawerOpened) {
            onDrawerOpened();
        }
    }

    /**
     * Uses job id 0 and cancels it first, so only one wake job is ever pending and a new snooze
     * replaces the old one. Setting the minimum latency and the override deadline to the same
     * value makes the job run at about that delay, and persisting it keeps it across a reboot.
     * Example: 30 minutes passes 1,800,000 ms to both.
     */
    final void scheduleJobToWakeNotifications(int blockTimeInMillis) {
        JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(mActivity, MaterialJobScheduler.class));
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(MaterialJobScheduler.JOB_TYPE, MaterialJobScheduler.JOB_TYPE_WAKE_NOTIFICATIONS);
        builder.setExtras(bundle);
        builder.setPersisted(true);
        builder.setMinimumLatency(blockTimeInMillis);
        builder.setOverrideDeadline(blockTimeInMillis);
        MaterialMessagingApp.getJobScheduler().cancel(0);
        MaterialMessagingApp.getJobScheduler().schedule(builder.build());
    }

    /**
     * Reaches the SearchView's private text field by reflection to apply the chosen typeface, an
     * 18 sp size and 2 dp of bottom padding. If that field is missing or cannot be read, styling
     * is skipped and the default look stays.
     */
    private void setSearchTypeface(SearchView searchView) {
        try {
            Field searchField = searchView.getClass().getDeclaredField("mSearchSrcTextView");
            searchField.setAccessible(true);
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchField.get(searchView);
            searchTextView.setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
            searchTextView.setTextSize(18);
            searchTextView.setPadding(0, 0, 0, ViewUtils.dipToPixels(mActivity, 2f));
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
    }

    /**
     * Must run after view binding and before initLoader in onCreateView, because the loaders use
     * mAdapter and mSearchAdapter as their callbacks. The search list gets its own layout manager,
     * while mLayoutManager is shared with the scroll helper and the scroll-to-top calls.
     */
    private void setupRecyclerView(Bundle savedInstanceState) {
        mSearchAdapter = new SearchAdapterWithCallbacks(mActivity, this);
        mSearchList.setLayoutManager(new MaterialLayoutManager(mActivity));
        mSearchList.setAdapter(mSearchAdapter);
        mSearchList.setItemAnimator(new FadeInAnimator());
        mSearchList.getItemAnimator().setAddDuration(ITEM_ANIMATION);
        mSearchList.getItemAnimator().setMoveDuration(ITEM_ANIMATION);
        mSearchList.getItemAnimator().setChangeDuration(ITEM_ANIMATION);
        mSearchList.getItemAnimator().setRemoveDuration(ITEM_ANIMATION);
        mSearchList.getItemAnimator().setSupportsChangeAnimations(false);

        mLayoutManager = new MaterialLayoutManager(mActivity);
        mAdapter = new ConversationsAdapterWithCallbacks(mActivity, this);
        mList.setLayoutManager(mLayoutManager);
        // The helper is created inline and kept in mHideHelperScrollListener; it hides the toolbar
        // container and the new-message button as the list scrolls.
        mList.addOnScrollListener(
                mHideHelperScrollListener = new HideExtraOnScrollListener(
                        mActivity,
                        mActivity.mToolbarContainer,
                        mAddNewMessageContainer,
                        HideExtraOnScrollListener.Experience.ConversationsList,
                        mLayoutManager,
                        mAdapter)
        );

        // Both restores run before the adapter is attached, so the saved helper and adapter state
        // are in place before the first cursor arrives.
        mHideHelperScrollListener.restore(savedInstanceState);
        mAdapter.restore(savedInstanceState == null ? null : savedInstanceState.getBundle(SAVED_ADAPTER_STATE));
        // On every cursor change: an empty cursor resets the helper to its default for the current
        // page, and any other cursor re-evaluates the hide state. Both are posted to the toolbar
        // so they run on the UI thread after the current work.
        mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
            @Override
            public void onCursorChanged() {
                if (mAdapter.getCursor().getCount() == 0) {
                    mActivity.mToolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            mHideHelperScrollListener.setDefault(mActivity.isConversationsShowing());
                        }
                    });
                } else {
                    mActivity.mToolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            mHideHelperScrollListener.updateState();
                        }
                    });
                }
            }
        });
        mList.setAdapter(mAdapter);
        mList.setItemAnimator(new FadeInAnimator());
        mList.getItemAnimator().setAddDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setMoveDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setChangeDuration(ITEM_ANIMATION);
        mList.getItemAnimator().setRemoveDuration(ITEM_ANIMATION);
        // Turning off change animations stops updated rows from cross-fading, so they only update
        // in place.
        mList.getItemAnimator().setSupportsChangeAnimations(false);

        // Picks the list background from the app tint; any other tint keeps the background set by
        // the layout.
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
                mList.setBackgroundColor(mActivity.getResources().getColor(R.color.windowBackground_light));
                break;
            case DARK:
                mList.setBackgroundColor(mActivity.getResources().getColor(R.color.windowBackground_dark));
                break;
            case GRAY:
                mList.setBackgroundColor(mActivity.getResources().getColor(R.color.windowBackground_gray));
                break;
            case LIGHT_GRAY:
                mList.setBackgroundColor(mActivity.getResources().getColor(R.color.windowBackground_light_gray));
                break;
            default:
                // No Op
        }
    }

    /**
     * The flag drops at once, but the container is hidden, the blurred bitmap released, results
     * cleared and the query reset only when the fade-out completes. The callback runs last, which
     * lets onClick chain newMessage after the search is gone.
     */
    public void closeSearch(final CloseSearchCallback callback) {
        mSearchOpened = false;

        AnimationUtils.fadeOut(mSearchListContainer, new AnimationUtils.OnAnimationCompleteListener() {
            @Override
            public void animationComplete() {
                mActivity.overflowVisiblity(true);
                mSearchListContainer.setVisibility(View.GONE);
                mSearchListBackground.setImageBitmap(null);
                mSearchAdapter.clear();
                mSearchQuery = "";

                if (callback != null) {
                    callback.onSearchClosed();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a Messager; any other activity makes this cast throw a
        // ClassCastException.
        mActivity = (Messager) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_message:

                // With search open, the action view is collapsed and the new message starts only
                // from the close callback, so the thread opens after the overlay has faded.
                if (mSearchOpened) {
                    MenuItemCompat.collapseActionView(mSearchItem);
                    closeSearch(new CloseSearchCallback() {
                        @Override
                        public void onSearchClosed() {
                            newMessage();
                        }
                    });
                } else {
                    newMessage();
                }

                break;
            default:
                // No op
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setHasOptionsMenu(true);
        // The instance is not retained, so after recreation the state comes only from the saved
        // bundle.
        super.setRetainInstance(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // While the settings drawer is open this method inflates nothing. The drawer callbacks
        // invalidate the menu, which rebuilds it with the right state.
        if (!mDrawerOpened) {
            // Without fingerprint hardware a menu with no fingerprint item is used, which is why
            // onPrepareOptionsMenu only looks that item up when the system is available.
            inflater.inflate(FingerprintManager.sInstance.isFingerprintSystemAvailable() ?
                    R.menu.menu_conversations :
                    R.menu.menu_conversations_no_fingerprint, menu);

            mSearchItem = menu.findItem(R.id.menu_search);
            MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(final MenuItem menuItem) {

                    closeSearch(new CloseSearchCallback() {
                        @Override
                        public void onSearchClosed() {
                        }
                    });

                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                    mSearchOpened = true;
                    mActivity.overflowVisiblity(false);
                    mSearchListContainer.setVisibility(View.VISIBLE);
                    mSearchListContainer.setAlpha(1.0f);
                    final Bitmap bitmap = ViewUtils.loadFullBitmapFromView(mList);
                    ExecutorManager.mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap blurredBitmap = Blur.fastblur(mActivity, bitmap, 25);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSearchListBackground.setImageBitmap(blurredBitmap);
                                    AnimationUtils.fadeIn(mSearchListBackground, 500);
                                }
                            });
                        }
                    });
                    return true;
                }
            });
            final SearchView searchView = (SearchView) mSearchItem.getActionView();
            setSearchTypeface(searchView);
            searchView.setQueryHint(mActivity.getString(R.string.search));
            searchView.setIconifiedByDefault(true);
            // On recreation with search open, expanding re-runs the expand listener and restores
            // the query text. The query listener is attached only after setQuery, so the explicit
            // onQueryTextChange call below is what schedules the restored search.
            if (mSearchOpened) {
                MenuItemCompat.expandActionView(mSearchItem);
                searchView.setQuery(mSearchQuery, true);
            }
            searchView.setOnQueryTextListener(this);
            if (mSearchOpened) {
                onQueryTextChange(mSearchQuery);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);
        // Binds all @InjectView fields, so everything below that touches mSwipeRefreshLayout or
        // the lists must come after it.
        ButterKnife.inject(this, view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        int navHeight = ResourceUtils.getActionBarHeight(mActivity);
        // The progress indicator's end offset is twice the action bar height, so it drops below
        // the toolbar area.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, navHeight * 2);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(ResourceUtils.getResIdFromAttribute(mActivity, R.attr.colorAccent)));
        // Each flag falls back to false, and the query to an empty string, when there is no saved
        // state.
        mSearchOpened = savedInstanceState == null ? false : savedInstanceState.getBoolean(SEARCH_STATUS);
        mSearchQuery = savedInstanceState == null ? "" : savedInstanceState.getString(SEARCH_QUERY);
        mIsChangingConfigurations = savedInstanceState == null ? false : savedInstanceState.getBoolean(CONFIGURATION_CHANGE);
        mDrawerOpened = savedInstanceState == null ? false : savedInstanceState.getBoolean(DRAWER_STATE);
        restoreDrawerState();
        setupRecyclerView(savedInstanceState);

        mAddNewMessage.setOnClickListener(this);

        // Loader 0 feeds the conversation list and loader 1 the search list. restartLoader reuses
        // id 0 to reload.
        getLoaderManager().initLoader(0, null, mAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the destroyed fragment to the app's reference watcher.
        MaterialMessagingApp.getRefWatcher().watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, as ConversationsFragment$$ViewInjector.reset does, which is why
        // the delayed refresh code null-checks mSwipeRefreshLayout.
        ButterKnife.reset(this);
    }

    @Override
    public void onDrawerClosed() {
        mDrawerOpened = false;
        // Rebuilding the menu with the flag cleared restores the conversations items, and the
        // keyboard is closed as the drawer goes away.
        mActivity.invalidateOptionsMenu();
        mActivity.setTitleText(getString(R.string.conversations), true);
        mActivity.closeKeyboard();
    }

    @Override
    public void onDrawerOpened() {
        mDrawerOpened = true;
        mActivity.invalidateOptionsMenu();
        mActivity.setTitleText(mActivity.getString(R.string.settings), true);
    }

    /**
     * All onEvent handlers are live only while registered with EventBus, from onResume until
     * onPause. Most of them post to mHandler so view work runs on the UI thread whatever thread
     * posted the event.
     */
    public void onEvent(OnBackPressed event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHideHelperScrollListener.updateState();
            }
        });
    }

    public void onEvent(DeleteAllSelectedConversations event) {
        // Unlike the other handlers, this one calls the delete directly on the thread that
        // delivered the event.
        DeleteUtils.deleteAllConversations(mActivity, this, event.conversations);
    }

    public void onEvent(NotifyConversationUpdated event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onEvent(ReloadConversationList event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                restartLoader();
            }
        });
    }

    public void onEvent(ScrollToTopOnCursorChange event) {
        // Adds the scroll to the adapter's cursor-count callbacks, a different list from
        // mCursorChangeCallbacks, so the jump to the top happens once the new cursor arrives.
        mAdapter.mCursorCountChangeCallback.add(new CursorChangeCallback() {
            @Override
            public void onCursorChanged() {
                mLayoutManager.smoothScrollToPosition(mList, null, 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.multi_select:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "multi_select");
                // Turning multi-select on announces it, rebuilds the menu, resets the scroll
                // helper and blocks its state changes. Turning it off goes through
                // clearMultiSelect.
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
            case R.id.multi_select_delete:
                // With nothing selected only a notice is shown; otherwise a copy of the selected
                // ids and their count go to the confirmation dialog.
                if (mAdapter.mMultiSelectedThreadIds.size() == 0) {
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.no_conversations_selected)));
                } else {
                    AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "multi_select_delete");
                    ConfirmFragment.newInstance(ConfirmFragment.ConfirmFragmentType.MULTI_SELECT_DELETE_CONVERSATIONS, new ArrayList<>(mAdapter.mMultiSelectedThreadIds), mAdapter.mMultiSelectedThreadIds.size()).show(mActivity);
                }
                break;
            case R.id.multi_select_cancel:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "cancel");
                mAdapter.clearMultiSelect(true);
                break;
            case R.id.snooze_notifications:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "snooze");
                ArrayAdapter<String> snoozeAdapter = ArrayAdapterBuilder.createFromResource(mActivity, R.array.snooze_notification_time, R.layout.dialog_list_item);
                mActivity.messageContextPopup = mActivity.initPopupWindow(snoozeAdapter);
                mActivity.messageContextPopup.setAdapter(snoozeAdapter);
                mActivity.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, final int position, long id) {
                        mActivity.closePopupWindow();

                        // Notifications are turned off before the switch, so every snooze choice
                        // leaves them disabled until the wake job runs. Position 0 turns them back
                        // on and cancels job 0.
                        Preferences.sInstance.setNotificationsEnabled(false);

                        switch (position) {
                            case 0: // Off
                                EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notifications_enabled)));
                                Preferences.sInstance.setNotificationsEnabled(true);
                                MaterialMessagingApp.getJobScheduler().cancel(0);
                                break;
                            case 1: // 5 m
                                // The notice shows the label at the same index of the snooze
                                // array. Example: position 1 shows that array's second entry and
                                // schedules 5 * 60 * 1000 = 300,000 ms.
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                scheduleJobToWakeNotifications(5 * 60 * 1000);
                                break;
                            case 2: // 30 m
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                scheduleJobToWakeNotifications(30 * 60 * 1000);
                                break;
                            case 3: // 1 h
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                scheduleJobToWakeNotifications(1 * 60 * 60 * 1000);
                                break;
                            case 4: // 3 h
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                scheduleJobToWakeNotifications(3 * 60 * 60 * 1000);
                                break;
                            case 5: // 6 h
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                scheduleJobToWakeNotifications(6 * 60 * 60 * 1000);
                                break;
                            case 6: // 12 h
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                scheduleJobToWakeNotifications(12 * 60 * 60 * 1000);
                                break;
                            case 7: // 24 h
                                EventBus.getDefault().post(new LocalNotification(String.format(mActivity.getString(R.string.notifications_blocked_1), getResources().getStringArray(R.array.snooze_notification_time)[position])));
                                // The longest choice, 24 * 60 * 60 * 1000 = 86,400,000 ms, still
                                // fits in an int.
                                scheduleJobToWakeNotifications(24 * 60 * 60 * 1000);
                                break;
                        }
                    }
                });
                mActivity.messageContextPopup.show();

                break;
            case R.id.manage_blacklist:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "manage_blacklist");
                // The count check calls back asynchronously. With blocked conversations the list
                // opens; otherwise an info dialog is shown, and any exception from showing it is
                // swallowed.
                BlacklistFragment.hasBlacklistedConversations(new BlacklistFragment.BlacklistCount() {
                    @Override
                    public void hasBlacklistedConversations(boolean isBlacklisted) {
                        if (isBlacklisted) {
                            BlacklistFragment.newInstance().show(mActivity);
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(R.string.information);
                                builder.setMessage(R.string.no_blocked_conversations);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                break;
            case R.id.manage_schedule:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "manage_schedule");
                SchedulerFragment.hasScheduledMessages(new SchedulerFragment.ScheduledMessageCount() {
                    @Override
                    public void hasScheduledMessages(boolean hasScheduledMessages) {
                        if (hasScheduledMessages) {
                            SchedulerFragment.newInstance().show(mActivity);
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(R.string.information);
                                builder.setMessage(R.string.no_scheduled_messages);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                break;
            case R.id.randomize_colors:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "randomize_colors");
                ConfirmFragment.newInstance(ConfirmFragment.ConfirmFragmentType.RANDOMIZE).show(mActivity);
                break;
            case R.id.old_messages:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "old_messages");
                OldMessagesFragment.newInstance().show(mActivity);
                break;
            case R.id.fingerprint_lock:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "fingerprint");
                // Flips the stored setting; onPrepareOptionsMenu shows it as the checked state the
                // next time the menu is prepared.
                boolean fingerprintLockEnabled = !Preferences.sInstance.isFingerprintEnabled();
                Preferences.sInstance.setFingerprint(fingerprintLockEnabled);
                break;
            case R.id.drawer_settings:
                AnalyticsManager.sInstance.sendEvent(ConversationsFragment.class.getSimpleName(), "onOptionsItemSelected", "settings");
                mActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the drawer listener and unregistering from EventBus here pairs with onResume,
        // so a paused fragment gets no drawer or bus callbacks.
        mActivity.mDrawerListener = null;
        EventBus.getDefault().unregister(this);
        // Captured here because onSaveInstanceState writes this value, so a recreated fragment
        // knows to skip the fresh-load scroll.
        mIsChangingConfigurations = mActivity.isChangingConfigurations();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In multi-select only delete and cancel stay visible; otherwise those two are hidden and
        // the rest are shown. Any exception, such as an item missing from the inflated menu, is
        // printed rather than thrown.
        if (!mDrawerOpened) {
            try {
                menu.findItem(R.id.multi_select_delete).setEnabled(mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.multi_select_delete).setVisible(mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.multi_select_cancel).setVisible(mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.menu_search).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.multi_select).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.snooze_notifications).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.drawer_settings).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.manage_blacklist).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.manage_schedule).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.randomize_colors).setVisible(!mAdapter.mMultiSelectEnabled);
                menu.findItem(R.id.old_messages).setVisible(!mAdapter.mMultiSelectEnabled);
                if (FingerprintManager.sInstance.isFingerprintSystemAvailable()) {
                    menu.findItem(R.id.fingerprint_lock).setChecked(Preferences.sInstance.isFingerprintEnabled());
                    menu.findItem(R.id.fingerprint_lock).setVisible(!mAdapter.mMultiSelectEnabled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchQuery = newText;
        // Debounces typing: each change cancels the pending search and schedules a new one 500 ms
        // out, so typing "a" then "ab" within that time runs only one search, for "ab".
        mHandler.removeCallbacks(mSearchUpdate);
        mHandler.postDelayed(mSearchUpdate, 500);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; results come only from the
        // debounced text changes.
        return false;
    }

    /**
     * Runs as a chain of delays. After 500 ms the spinner stops and the scroll helper's state
     * changes are blocked. After 250 ms more the caches are cleared and the rows are animated out.
     * After 500 ms more loader 0 restarts, so the reload begins about 1,250 ms after the pull.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may have been reset by onDestroyView before this delayed run, in which
                // case nothing happens.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mHideHelperScrollListener.skipStateChangeRequests = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConversationsCache.sInstance.clear();
                            ThreadCache.sInstance.clear();
                            // The count is taken before swapping in an empty cursor, so
                            // notifyItemRangeRemoved animates out exactly the rows that were
                            // showing.
                            int count = mAdapter.getItemCount();
                            mAdapter.swapCursor(new DummyCursor());
                            mAdapter.notifyItemRangeRemoved(0, count);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restartLoader();
                                    mHideHelperScrollListener.setDefault(mActivity.isConversationsShowing());
                                    // When the reloaded cursor arrives, the scroll helper is
                                    // unblocked 500 ms later. The contact-info dialog is shown
                                    // after another 500 ms only while its shown flag is unset, and
                                    // a BadTokenException from a window that is already gone is
                                    // ignored.
                                    mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
                                        @Override
                                        public void onCursorChanged() {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mHideHelperScrollListener.skipStateChangeRequests = false;
                                                }
                                            }, 500);

                                            if (!Preferences.sInstance.getContactInfoDialogShown()) {
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.dialog_card);
                                                            builder.setTitle(R.string.information);
                                                            builder.setMessage(R.string.conversations_refreshed_contact_info_updated);
                                                            builder.setPositiveButton(android.R.string.ok, null);
                                                            builder.show();
                                                        } catch (WindowManager.BadTokenException ignored) {
                                                        }
                                                    }
                                                }, 500);
                                            }
                                        }
                                    });
                                }
                            }, 500);
                        }
                    }, 250);
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here pairs with the teardown in onPause, so drawer callbacks and events
        // reach only the resumed fragment.
        mActivity.mDrawerListener = this;
        EventBus.getDefault().register(this);
        handleToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here is read back in onCreateView or setupRecyclerView, except this
        // scroll-helper value, which is stored under its own literal key.
        outState.putBoolean("SAVED_SCROLL_HELPER", mHideHelperScrollListener.save());
        outState.putBoolean(SEARCH_STATUS, mSearchOpened);
        outState.putString(SEARCH_QUERY, mSearchQuery);
        outState.putBoolean(CONFIGURATION_CHANGE, mIsChangingConfigurations);
        outState.putBoolean(DRAWER_STATE, mDrawerOpened);
        outState.putBundle(SAVED_ADAPTER_STATE, mAdapter.save());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, and the configuration-change flag decides whether this is treated as
        // a fresh load.
        handleScrollToTopAndFingerprint();
    }

    /**
     * Restarts loader 0, the same id initLoader uses, on the main thread. An IllegalStateException
     * from the loader manager is printed instead of thrown.
     */
    public void restartLoader() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getLoaderManager().restartLoader(0, null, mAdapter);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
