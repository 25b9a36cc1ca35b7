/*
 * Hosts the main messaging screen, made of a two-page pager, a toolbar area and a navigation
 * drawer. The pager switches between the conversation list and a single thread. The toolbar area
 * flips between the plain toolbar, a prompt to become the default SMS app and a recipient chip
 * field. onCreate wires the views, drawer, pager and chips, then routes the launching intent;
 * onNewIntent routes later intents the same way. Intents become MessageThread objects posted as
 * sticky EventBus events, and bus registration follows onResume and onPause. Page changes drive
 * drawer locking, keyboard mode, title and bar colors through the shared mPagerScrollState and the
 * SwipeListener, and several toolbar and pager internals are reached by reflection with failures
 * caught.
 */
package com.project.materialmessaging;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.classes.FixedSpeedScroller;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.classes.NonSwipeableViewPager;
import com.project.materialmessaging.classes.OnBackPressed;
import com.project.materialmessaging.classes.RotationPageTransformer;
import com.project.materialmessaging.classes.SetDefaultTextView;
import com.project.materialmessaging.classes.SmoothInterpolator;
import com.project.materialmessaging.classes.ThreadBackOverride;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.callbacks.RetrieveConversation;
import com.project.materialmessaging.fragments.classes.MaterialPopupWindow;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.listeners.DrawerListener;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.LocalNotificationManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.managers.TypefaceManager;
import com.project.materialmessaging.utils.AnimationUtils;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ViewUtils;
import com.romainpiel.shimmer.Shimmer;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.URLDecoder;

/**
 * Serves as its own pager page-change listener and as the click listener for the set-as-default
 * prompt.
 */
public class Messager extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // Constants.
    public static final int CONVERSATIONS = 0;
    /**
     * Page indices shared with MaterialAdapter.getItem and the pager. THREAD is 1, one past
     * CONVERSATIONS.
     */
    public static final int THREAD = CONVERSATIONS + 1;
    public static final String SAVED_SCROLL_HELPER = "SAVED_SCROLL_HELPER";

    /**
     * Child indices of mToolbarSwitcher: 0 is the plain toolbar, 1 the default-app prompt and 2
     * the recipient chips. setDisplayedChild works by index, so these must follow the order of the
     * switcher's children in the layout.
     */
    private static final int TOOLBAR = 0;
    private static final int DEFAULT_PROMPT = TOOLBAR + 1;
    private static final int CHIPS = DEFAULT_PROMPT + 1;

    // Internal Variables
    public static boolean mIsOpen = false;

    /**
     * Receives every pager scroll-state change right after mPagerScrollState is updated. It closes
     * the keyboard while a thread is being swiped and turns a swipe that settles on the list into
     * an OnBackPressed event.
     */
    private SwipeListener mSwipeListener;

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whichever
     * thread posts it. It also carries the delayed intent routing and the delayed prompt display.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shimmer effect started on the default-app prompt text when the prompt is shown, and
     * cancelled when the plain toolbar returns.
     */
    Shimmer mShimmer = new Shimmer();

    /**
     * When set and its shouldOverrideBack returns true, it takes the back press ahead of the
     * drawer, the popup and the page logic.
     */
    public ThreadBackOverride mThreadBackOverride;

    /**
     * Toolbar background captured in onCreate before any recoloring. The overlay methods fade to
     * and from it and compare the current background against it.
     */
    private Drawable mDefaultToolbackBackground = null;

    /**
     * Popup currently used for message context actions. closePopupWindow dismisses it on back and
     * in onPause.
     */
    public MaterialPopupWindow messageContextPopup = null;

    // Injected UI
    @InjectView(R.id.toolbarSwitcher)
    public ViewAnimator mToolbarSwitcher;

    @InjectView(R.id.info)
    public SetDefaultTextView mSetAsDefaultText;

    @InjectView(R.id.viewpager)
    public NonSwipeableViewPager mMainViewPager;

    @InjectView(R.id.drawerLayout)
    public DrawerLayout mDrawerLayout;

    @InjectView(R.id.toolbar)
    public Toolbar mToolbar;

    @InjectView(R.id.toolbar_container)
    public LinearLayout mToolbarContainer;

    @InjectView(R.id.chips)
    public RecipientEditTextView mChips;

    @InjectView(R.id.progress)
    public ProgressBar mProgress;

    @InjectView(R.id.chips_progress)
    public ProgressBar mChipsProgress;

    @InjectView(R.id.local_notification)
    public TextView mLocalNotification;

    @InjectView(R.id.select_files)
    public ImageButton mSelectGroups;

    @InjectView(R.id.select_favorites)
    public ImageButton mSelectFavorites;

    /**
     * Created in onCreate around mLocalNotification and used by onEvent to display notification
     * messages.
     */
    LocalNotificationManager mLocalNotificationManager;

    /**
     * Built in setupDrawer, which onCreate calls. onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected forward to it, so it must exist before any of them runs.
     */
    public ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Optional listener told when the drawer settles open or closed. It may be null; every call is
     * guarded.
     */
    public DrawerListener mDrawerListener;

    /**
     * The toolbar's internal title view, taken by setToolbarTitleFont, and title text and color
     * changes are written to it directly. It stays null if the lookup fails, which the title
     * methods guard against.
     */
    TextView mRawToolbarTextView;

    // When the app starts we need to check to see if:
    //  1. There's an intent to open an existent conversation.
    //  2. There's an intent to open a new conversation with some number / content / attachments.
    //  3. The app was opened normally.
    private void processIntentExtras(final Intent intent) {
        // The routing runs one second later on the main looper, so it starts after onCreate or
        // onNewIntent has returned. The whole body sits in a try, so a malformed intent is logged
        // to Mint instead of crashing the activity.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // ACTION_MAIN is a normal launch and skips all routing. A null action still
                    // falls through to the internal THREAD_TO_OPEN extra, which is checked last.
                    if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_MAIN)) {
                        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                            Uri dataUri = intent.getData();

                            // -1 means no thread id was found. message and address start empty so
                            // that TextUtils.isEmpty can test them below.
                            int threadIdToOpen = -1;
                            String message = "";
                            String address = "";

                            // A URI under the SMS threads content URI ends with the thread id, so
                            // a last segment of 42 gives threadIdToOpen 42. A non-numeric segment
                            // throws NumberFormatException, which the outer catch logs.
                            if (dataUri != null && dataUri.toString().contains(Telephony.Threads.CONTENT_URI.toString())) {
                                String threadId = dataUri.getLastPathSegment();
                                threadIdToOpen = Integer.parseInt(threadId);
                            }

                            if (intent.getExtras() != null && intent.getExtras().containsKey("sms_body")) {
                                message = intent.getExtras().getString("sms_body");
                            }

                            if (intent.getExtras() != null && intent.getExtras().containsKey("address")) {
                                address = intent.getExtras().getString("address");
                            }

                            // A thread id wins over any sms_body or address extras. The
                            // conversation is loaded fresh and posted sticky, so a subscriber that
                            // registers later still receives it.
                            if (threadIdToOpen != -1) {
                                // A conversation URI was opened.
                                ConversationsCache.sInstance.getFresh(Messager.this, threadIdToOpen, new RetrieveConversation() {
                                    public void onConversationRetrieved(MessageThread thread) {
                                        EventBus.getDefault().postSticky(thread);
                                    }
                                });
                            } else {
                                // With no id, body or address there is nothing to open, so the
                                // user sees a local notification instead.
                                if (TextUtils.isEmpty(message) && TextUtils.isEmpty(address)) {
                                    EventBus.getDefault().post(new LocalNotification(getString(R.string.failed_to_load_intent)));
                                } else {
                                    // We have some sort of intent to open a number.
                                    MessageThread thread = new MessageThread();
                                    // One of the two fields may still be empty here, for example
                                    // an address with no body.
                                    thread.type = MessageThread.Type.SEND_TO_WITH_TEXT;
                                    thread.sendToMessage = message;
                                    thread.sendToAddress = address;
                                    EventBus.getDefault().postSticky(thread);
                                }
                            }
                        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
                            // We have an intent to either send some kind of text or media.
                            final String message = intent.getStringExtra(Intent.EXTRA_TEXT);

                            // EXTRA_STREAM marks a media share. Without it only EXTRA_TEXT is
                            // sent, and that value may be null.
                            if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                                // In this case we have some kind of media to send.
                                final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                // Try to get the mime type natively.
                                final String mime = intent.getType();

                                // When a thread is already showing, the user chooses between
                                // processGiphyImoji and sending the media as it is; the neutral
                                // button only closes the dialog. Otherwise the media goes straight
                                // to sendFromUri with an empty message.
                                if (isThreadShowing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Messager.this);
                                    builder.setMessage(R.string.pick_messaging_action_message);
                                    builder.setPositiveButton(R.string.gif_imoji_picker_dialog_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MessageManager.sInstance.processGiphyImoji(Messager.this, uri, mime);
                                        }
                                    });
                                    builder.setNegativeButton(R.string.send_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendFromUri(uri, "", mime);
                                        }
                                    });
                                    builder.setNeutralButton(R.string.cancel, null);
                                    builder.show();
                                } else {
                                    sendFromUri(uri, "", mime);
                                }
                            } else {
                                // In this case it's just text that we need to send.
                                sendFromText(message);
                            }
                        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SENDTO)) {
                            Uri sendTo = intent.getData();

                            // A URI without a colon, or with nothing after it, has no address
                            // part, so split(":")[1] below would fail; it is logged and dropped instead.
                            if(sendTo == null || sendTo.toString().split(":").length < 2) {
                                Mint.logException(new Exception("Invalid data provided in intent"));
                                return;
                            }

                            // Todo: Clean up all the splits.
                            final String address = PhoneNumberUtils.normalizeNumber(URLDecoder.decode(sendTo.toString().split(":")[1]));
                            // The address is the URL-decoded text between the first and any second
                            // colon of the data URI, normalized as a phone number. The thread is
                            // posted only once the contact lookup calls back, carrying that one
                            // contact.
                            final MessageThread thread = new MessageThread();
                            thread.type = MessageThread.Type.SENDTO;
                            ContactsCache.sInstance.get(Messager.this, address, new ContactsCache.RetrieveContactListener() {
                                @Override
                                public void onContactRetrieved(Contact contact) {
                                    thread.contacts.add(contact);
                                    EventBus.getDefault().postSticky(thread);
                                }
                            });
                        } else if (intent.getExtras() != null && intent.getExtras().containsKey("com.project.materialmessaging.THREAD_TO_OPEN")) {
                            // The extra is known to be present here, so -1 only results from a
                            // non-int value, and such a value opens nothing.
                            int threadId = intent.getIntExtra("com.project.materialmessaging.THREAD_TO_OPEN", -1);

                            if (threadId != -1) {
                                ConversationsCache.sInstance.getFresh(Messager.this, threadId, new RetrieveConversation() {
                                    public void onConversationRetrieved(MessageThread thread) {
                                        EventBus.getDefault().postSticky(thread);
                                    }
                                });
                            }
                        }
                    }

                    // Reached only when routing did not throw. It replaces the activity's intent,
                    // so getIntent() no longer returns the intent just handled.
                    setIntent(new Intent());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the action and data go to the log, not the extras.
                    Mint.logException(new Exception("Action: " + intent.getAction() + ", Data: " + intent.getData()));
                }
            }
        }, 1000);
    }

    private void registerEventBus() {
        // EventBus rejects registering the same subscriber twice, so unregistering first lets
        // onResume call this every time without that error.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Returns the widest adapter item measured without size limits, which initPopupWindow uses as
     * the popup width. An empty adapter gives 0.
     */
    private int measureContentWidth(ListAdapter adapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        // UNSPECIFIED specs let each item report its natural size.
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A view is reused as convertView only while consecutive items share a view type. A
            // type change drops it, so getView builds a fresh view of the right kind.
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // A throwaway FrameLayout acts as the parent so items can resolve layout params. It is
            // created on the first item and reused for the rest.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(this);
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Clears every property that the page transformers change, so a newly chosen transformer does
     * not start from the previous one's offsets, scales or rotations.
     */
    private void resetViewPagerChildrenAttributes() {
        // Reset views.
        for (int i = 0; i < mMainViewPager.getChildCount(); i++) {
            View child = mMainViewPager.getChildAt(i);

            // Reset all transforms / rotations / alphas / whatever we chose to modify.
            child.setAlpha(1.0f);
            child.setScaleX(1.0f);
            child.setScaleY(1.0f);
            child.setTranslationX(0.0f);
            child.setTranslationY(0.0f);
            child.setRotationX(0.0f);
            child.setRotationY(0.0f);
        }
    }

    /**
     * Writes the toggle's private indicator flag directly. Any failure is printed and leaves the
     * flag as it was.
     */
    final void setDrawerIndicatorEnabled(boolean enabled) {
        // The toggle's field is set through reflection.
        try {
            Field f = ActionBarDrawerToggle.class.getDeclaredField("mDrawerIndicatorEnabled");
            f.setAccessible(true);
            f.set(mActionBarDrawerToggle, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the toolbar's private title view, then gives it the selected typeface, 22sp text
     * and 2dp bottom padding. If the field is missing or unreadable, mRawToolbarTextView stays
     * null and the toolbar keeps its default styling.
     */
    private void setToolbarTitleFont() {
        // The toolbar's title view is read through reflection.
        try {
            Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            mRawToolbarTextView = (TextView) f.get(mToolbar);
            mRawToolbarTextView.setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
            mRawToolbarTextView.setTextSize(22);
            mRawToolbarTextView.setPadding(0, 0, 0, ViewUtils.dipToPixels(this, 2));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void setupDrawer() {
        // The shadow drawable follows the app tint. Any other tint value leaves the layout's
        // current shadow in place.
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
            case LIGHT_GRAY:
            case GRAY:
                // We're using a light theme.
                mDrawerLayout.setDrawerShadow(getDrawable(R.drawable.drawer_shadow), Gravity.LEFT);
                break;
            case DARK:
                // We're using a dark theme.
                mDrawerLayout.setDrawerShadow(getDrawable(R.drawable.drawer_shadow_16dp), Gravity.LEFT);
                break;
            default:
                break;
        }

        // Subclassed only to pass settled open and close events on to mDrawerListener, after the
        // toggle's own handling.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.string_open, R.string.drawer_closed) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerClosed();
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerOpened();
                }
            }
        };

        // The drawer icon is tinted white before it is handed to the toggle.
        final Drawable d = getDrawable(R.drawable.ic_action_drawer);
        d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mActionBarDrawerToggle.setHomeAsUpIndicator(d);
        // The toggle itself is the drawer's listener, so slide, open and close events all reach
        // it.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    private void setupViewPager() {
        MaterialAdapter adapter = new MaterialAdapter(Messager.this, getSupportFragmentManager());
        mMainViewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        mMainViewPager.setOffscreenPageLimit(2);
        mMainViewPager.setOnPageChangeListener(this);

        // The transformer and the scroll speed are both read from preferences at the moment of the
        // call.
        updateAnimation();
        setPagerSpeed();
    }

    /**
     * Animates the toggle icon by feeding it fake drawer slide offsets over 300 ms. With
     * conversationsShowing false, the offset runs from 1 to 0 and the indicator is enabled at the
     * end; with true, it runs from 0 to 1 and the indicator is disabled. onPageSelected passes
     * false for the conversations page and true for the thread page.
     */
    public void animateDrawerToggleLock(final boolean conversationsShowing) {
        ValueAnimator va = ValueAnimator.ofFloat(conversationsShowing ? 0f : 1.0f, !conversationsShowing ? 0f : 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mActionBarDrawerToggle.onDrawerSlide(mDrawerLayout, value);
            }
        });

        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(300);

        va.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag is written only after the slide ends. A cancelled animation also
                // reaches here, because onAnimationEnd follows onAnimationCancel.
                setDrawerIndicatorEnabled(!conversationsShowing);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        va.start();
    }

    /**
     * When animated, the title fades out over 150 ms, is cleared and fades back in. If starting
     * the fade throws, for example with a null title view, the text is cleared directly when the
     * view exists.
     */
    public void clearTitleText(boolean animate) {
        if (animate) {
            try {
                AnimationUtils.fadeOut(mRawToolbarTextView, 150, new AnimationUtils.OnAnimationCompleteListener() {
                    public void animationComplete() {
                        mRawToolbarTextView.setText("");
                        AnimationUtils.fadeIn(mRawToolbarTextView, 150);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                // Just set it to avoid any crashes.
                if (mRawToolbarTextView != null) {
                    mRawToolbarTextView.setText("");
                }
            }
        } else {
            if (mRawToolbarTextView != null) {
                mRawToolbarTextView.setText("");
            }
        }
    }

    /**
     * Returns true only when a popup was actually showing and got dismissed, which lets
     * onBackPressed treat the press as consumed.
     */
    public boolean closePopupWindow() {
        if (messageContextPopup != null && messageContextPopup.isShowing()) {
            messageContextPopup.dismiss();

            return true;
        }

        return false;
    }

    public void displayChips() {
        mToolbarSwitcher.setDisplayedChild(CHIPS);
    }

    public void displayConversations() {
        mMainViewPager.setCurrentItem(CONVERSATIONS, isAnimated());
    }

    /**
     * Does nothing if the prompt is already displayed. Otherwise the switch to the prompt and its
     * shimmer start 1500 ms later.
     */
    public void displayDefaultPrompt() {
        if (mToolbarSwitcher.getDisplayedChild() != DEFAULT_PROMPT) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToolbarSwitcher.setDisplayedChild(DEFAULT_PROMPT);
                    mShimmer.start(mSetAsDefaultText);
                }
            }, 1500);
        }
    }

    public void displayThread() {
        mMainViewPager.setCurrentItem(THREAD, isAnimated());
    }

    /**
     * Switches back to the plain toolbar and stops the shimmer, but only from the callback
     * reporting that this app is the default SMS app, and only if the toolbar is not already
     * showing.
     */
    public void displayToolbar() {
        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult() {
            @Override
            public void isDefaultMessagingApp() {
                if (mToolbarSwitcher.getDisplayedChild() != TOOLBAR) {
                    mToolbarSwitcher.setDisplayedChild(TOOLBAR);
                    mShimmer.cancel();
                }
            }
        }, false);
    }

    /**
     * Reads the toolbar's private menu view and returns null when the field cannot be found or
     * read. initPopupWindow uses the result as the popup anchor.
     */
    public ActionMenuView getMenuView() {
        try {
            Field mMenuViewField = mToolbar.getClass().getDeclaredField("mMenuView");
            mMenuViewField.setAccessible(true);
            return (ActionMenuView) mMenuViewField.get(mToolbar);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * This and the other show and hide progress methods post to the main looper, so any thread may
     * call them. An exception from the view, such as a null field, is printed instead of thrown.
     */
    public void hideChipsProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mChipsProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    mProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a modal popup themed with the light Material overlay. It is anchored to the toolbar's
     * menu view, offset 12dp horizontally and sized to the widest adapter item. The caller is
     * responsible for showing it.
     */
    public MaterialPopupWindow initPopupWindow(BaseAdapter adapter) {
        ContextThemeWrapper materialLightWrapper = new ContextThemeWrapper(this, android.R.style.ThemeOverlay_Material_Light);
        final MaterialPopupWindow pw = new MaterialPopupWindow(materialLightWrapper);
        pw.setModal(true);
        pw.setAnimationStyle(R.style.material_menu_anim);
        pw.setAnchorView(getMenuView());
        pw.setHorizontalOffset(ViewUtils.dipToPixels(this, 12));
        pw.setWidth(measureContentWidth(adapter));

        return pw;
    }

    /**
     * Every animation preference except NONE counts as animated, and this decides whether
     * setCurrentItem scrolls smoothly or jumps.
     */
    public boolean isAnimated() {
        return Preferences.sInstance.getAnimation() != Preferences.Animation.NONE;
    }

    public boolean isConversationsShowing() {
        return mMainViewPager.getCurrentItem() == CONVERSATIONS;
    }

    public boolean isThreadShowing() {
        return mMainViewPager.getCurrentItem() == THREAD;
    }

    @Override
    public void onBackPressed() {
        // Ignore the back button while the pager is scrolling.
        if (mPagerScrollState == 0) {
            // Back is handled in priority order: thread override, open drawer, open popup, then
            // the current page. On the thread page, subscribers get OnBackPressed and the pager
            // returns to conversations. On the conversations page the default back runs, and
            // finish() is the fallback if it throws.
            if (mThreadBackOverride != null && mThreadBackOverride.shouldOverrideBack()) {
                mThreadBackOverride.handleBackOverride();
            } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else if (!closePopupWindow()) {
                if (isThreadShowing()) {
                    EventBus.getDefault().post(new OnBackPressed());
                    displayConversations();
                } else {
                    try {
                        super.onBackPressed();
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the set-as-default prompt registers this listener. Tapping it asks the system to
        // make this package the default SMS app, and a device with no handler for that request
        // gets a local notification instead.
        switch (view.getId()) {
            case R.id.info:
                try {
                    String packageName = this.getPackageName();
                    Intent changeDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    changeDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    startActivity(changeDefault);
                } catch (ActivityNotFoundException e) {
                    EventBus.getDefault().post(new LocalNotification(getString(R.string.default_messaging_app_not_found)));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle must receive configuration changes to keep its icon in step with the new
        // configuration.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout and inject all buttons.
        setContentView(R.layout.activity_messager);
        // Injection needs the layout set first. Every view field used below is filled here.
        ButterKnife.inject(this);

        // The activity passes itself both as the activity and as the pager host.
        mSwipeListener = new SwipeListener(this, this);

        // Captured before setAppOverlaysToDefault runs, so it holds the layout's own toolbar
        // background.
        mDefaultToolbackBackground = mToolbar.getBackground();

        // Init our UI.
        mLocalNotificationManager = new LocalNotificationManager(this, mLocalNotification);
        mSetAsDefaultText.setOnClickListener(this);
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters here. The title view lookup comes before setAppOverlaysToDefault, which
        // may write to it. The toggle is built before onPostCreate syncs it, and the pager and
        // chips are set up before the delayed intent routing runs.
        setToolbarTitleFont();
        setupDrawer();
        setupViewPager();
        setupChips();
        setAppOverlaysToDefault();

        // Handle any intent the activity was started with.
        processIntentExtras(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus calls this subscriber method by its name and parameter type. The message is shown
     * on the main thread, and any failure is sent to Mint.
     */
    public void onEvent(final LocalNotification notification) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mLocalNotificationManager.show(notification.message);
                } catch (Exception e) {
                    e.printStackTrace();

                    Mint.logException(e);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Later intents delivered to the running activity are routed like the launch intent, again
        // after a one-second delay.
        processIntentExtras(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees every item first, and its result is ignored. Home acts as back on the
        // thread page and returns false on the conversations page; other items go to the
        // superclass.
        mActionBarDrawerToggle.onOptionsItemSelected(item);

        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (isThreadShowing()) {
                    onBackPressed();
                } else {
                    handled = false;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    // These need to be member variables as they're set/got in different methods and are shared.
    public int mPagerScrollState = 0;

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept for onBackPressed, which ignores back unless this value is 0,
        // ViewPager.SCROLL_STATE_IDLE.
        mPagerScrollState = state;
        mSwipeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // The page setup runs on the main looper after this callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (position) {
                    case CONVERSATIONS:
                        // Swiping is allowed only on the thread page. The drawer is unlocked on
                        // the list page and locked closed on the thread page.
                        mMainViewPager.mAllowSwipe = false;
                        setTitleText(getString(R.string.app_name), true);
                        setAppOverlaysToDefault();
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        animateDrawerToggleLock(false);

                        // The list uses pan mode. The thread page uses resize mode, so the window
                        // shrinks above the keyboard instead of being panned.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                        AnalyticsManager.sInstance.sendScreenLoad(ConversationsFragment.class.getSimpleName());
                        break;
                    case THREAD:
                        mMainViewPager.mAllowSwipe = true;
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        animateDrawerToggleLock(true);

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                        AnalyticsManager.sInstance.sendScreenLoad(ThreadFragment.class.getSimpleName());
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This field is static and is true only between this activity's onResume and onPause.
        mIsOpen = false;

        // Paired with registerEventBus in onResume, so non-sticky events posted while the activity
        // is paused are not delivered to it.
        EventBus.getDefault().unregister(this);

        // Dismisses any open popup so it is not left showing while the activity is paused.
        closePopupWindow();

        DefaultMessagingAppStatusManager.sInstance.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toggle icon with the drawer state once the activity's state has been restored.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsOpen = true;

        registerEventBus();

        // The default-app status manager and the config values manager are told about each resume,
        // and the status manager is also told about each pause.
        DefaultMessagingAppStatusManager.sInstance.onResume();

        ConfigValuesManager.sInstance.onResume();
    }

    /**
     * Shows or hides the toolbar's private menu view, read through the same field as getMenuView.
     * Failures are printed.
     */
    public void overflowVisiblity(boolean visible) {
        try {
            // The toolbar's menu view is read through reflection.
            Field mMenuViewField = Toolbar.class.getDeclaredField("mMenuView");
            mMenuViewField.setAccessible(true);
            ((ActionMenuView) mMenuViewField.get(mToolbar)).setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the plain toolbar and the default-app prompt from the result of the
     * default-app check.
     */
    public void processToolbarLogic() {
        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.MessagingAppResult() {
            @Override
            public void isDefaultMessagingApp() {
                displayToolbar();
            }

            @Override
            public void isNotDefaultMessagingApp() {
                displayDefaultPrompt();
            }
        }, false);
    }

    /**
     * This and sendFromUri post a sticky MessageThread that describes what to send. No recipient
     * is set, unlike the ACTION_VIEW path, which also carries the address.
     */
    public void sendFromText(final String message) {
        // We have some form of text to send.
        MessageThread thread = new MessageThread();
        thread.type = MessageThread.Type.SEND_TO_WITH_TEXT;
        thread.sendToMessage = message;
        EventBus.getDefault().postSticky(thread);
    }

    public void sendFromUri(final Uri uri, final String message, final String mime) {
        // We have some form of media to send.
        MessageThread thread = new MessageThread();
        thread.type = MessageThread.Type.SEND_TO_WITH_URI;
        thread.sendToMime = mime;
        thread.sendToMessage = message;
        thread.sendToUri = uri;
        EventBus.getDefault().postSticky(thread);
    }

    /**
     * Returns the toolbar, status bar and navigation bar to the theme colors. The bars switch at
     * once and the title turns white, while the toolbar cross-fades over 750 ms from its current
     * background to the saved default.
     */
    public void setAppOverlaysToDefault() {
        // Only fade the view if we need to.
        if (!mToolbar.getBackground().equals(mDefaultToolbackBackground) || getWindow().getStatusBarColor() != mColorPrimaryDark || getWindow().getNavigationBarColor() != mColorPrimaryDark) {
            mRawToolbarTextView.setTextColor(Color.WHITE);

            getWindow().setStatusBarColor(mColorPrimaryDark);

            getWindow().setNavigationBarColor(mColorPrimaryDark);

            final Drawable[] drawables = new Drawable[2];
            drawables[0] = mToolbar.getBackground();
            drawables[1] = mDefaultToolbackBackground;
            TransitionDrawable newThreadTransitionDrawable = new TransitionDrawable(drawables);

            mToolbar.setBackground(newThreadTransitionDrawable);

            newThreadTransitionDrawable.startTransition(750);
        }
    }

    /**
     * A color of -1 leaves everything unchanged. Otherwise both bars take the color darkened by a
     * factor of 0.8, the title takes a contrasting color, and the toolbar cross-fades from the
     * saved default to the color over 750 ms.
     */
    public void setAppOverlaysToThreadColor(int color) {
        if (color != -1) {
            mRawToolbarTextView.setTextColor(ViewUtils.getColorWithReasonableContrast(color));

            getWindow().setStatusBarColor(ViewUtils.darker(color, 0.8f));

            getWindow().setNavigationBarColor(ViewUtils.darker(color, 0.8f));

            final Drawable[] drawables = new Drawable[2];
            drawables[0] = mDefaultToolbackBackground;
            drawables[1] = new ColorDrawable(color);
            TransitionDrawable newThreadTransitionDrawable = new TransitionDrawable(drawables);

            mToolbar.setBackground(newThreadTransitionDrawable);

            newThreadTransitionDrawable.startTransition(750);
        }
    }

    /**
     * Replaces ViewPager's private scroller with one whose duration and interpolator come from the
     * animation delay preference, so setCurrentItem scrolls at that speed. A failed lookup or
     * assignment keeps the default scroller.
     */
    public void setPagerSpeed() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SmoothInterpolator sInterpolator = new SmoothInterpolator(Preferences.sInstance.getAnimationDelay().milliseconds());

            FixedSpeedScroller scroller = new FixedSpeedScroller(Messager.this, sInterpolator, Preferences.sInstance.getAnimationDelay().milliseconds());
            mScroller.set(mMainViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * A null or empty title is ignored. An animated change fades out and back in over 200 ms each,
     * with the text swapped in between. Otherwise, or if the fade throws, the text is set directly
     * when the view exists.
     */
    public void setTitleText(final String title, boolean animate) {
        if (!TextUtils.isEmpty(title)) {
            if (animate) {
                try {
                    AnimationUtils.fadeOut(mRawToolbarTextView, 200, new AnimationUtils.OnAnimationCompleteListener() {
                        @Override
                        public void animationComplete() {
                            mRawToolbarTextView.setText(title);
                            AnimationUtils.fadeIn(mRawToolbarTextView, 200);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    // Just set it to avoid any crashes.
                    if (mRawToolbarTextView != null) {
                        mRawToolbarTextView.setText(title);
                    }
                }
            } else {
                if (mRawToolbarTextView != null) {
                    mRawToolbarTextView.setText(title);
                }
            }
        }
    }

    public void setupChips() {
        mChips.setTypeface(TypefaceManager.sInstance.getSelectedTypeface());
        // Comma-separated recipients become chips. Suggestions come from phone-number lookups,
        // limited to mobile numbers when the preference asks for it, and the dropdown closes after
        // each pick.
        mChips.setTokenizer(new RecipientEditTextView.CommaTokenizer());

        BaseRecipientAdapter mAdapter = new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_PHONE, this);
        mAdapter.setShowMobileOnly(Preferences.sInstance.newMessageMobileOnly());
        mChips.setAdapter(mAdapter);
        mChips.dismissDropDownOnItemSelected(true);
    }

    public void showChipsProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    mChipsProgress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    mProgress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears leftover transforms, then installs the transformer for the chosen animation. NONE
     * gets the same default transformer as SLIDE; the lack of animation comes from isAnimated.
     */
    public void updateAnimation() {
        resetViewPagerChildrenAttributes();

        // Set the proper animation.
        switch (Preferences.sInstance.getAnimation()) {
            case SLIDE:
                // Passing true asks the pager to draw its pages in reverse order.
                mMainViewPager.setPageTransformer(true, new DefaultTransformer());
                break;
            case CUBE:
                mMainViewPager.setPageTransformer(true, new CubeOutTransformer());
                break;
            case ACCORDION:
                mMainViewPager.setPageTransformer(true, new AccordionTransformer());
                break;
            case ZOOM:
                mMainViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
                break;
            case FLICK:
                mMainViewPager.setPageTransformer(true, new RotateDownTransformer());
                break;
            case ROTATE:
                mMainViewPager.setPageTransformer(true, new RotationPageTransformer(90));
                break;
            case BtoF:
                mMainViewPager.setPageTransformer(true, new BackgroundToForegroundTransformer());
                break;
            case FtoB:
                mMainViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                break;
            case TABLET:
                mMainViewPager.setPageTransformer(true, new TabletTransformer());
                break;
            case NONE:
                mMainViewPager.setPageTransformer(true, new DefaultTransformer());
                break;
            default:
                break;
        }
    }
}
