/*
 * Tests the conversation list and thread screens of Messager against the conversations
 * Start.seedConversations writes. It covers ordering and row marks, opening a thread, search,
 * multi-select and old-message deletion, thread colours, swipe gestures, reloads, and deleting
 * within a thread. setUp drops EventBus's default bus and replaces the three cache singletons
 * before the device starts and the data is seeded. Each test then calls launch(), which starts
 * Messager from a launcher intent and waits until the seeded code message is on screen. Helpers
 * read the screen back as text (rows, results, screen, bubble) and act as a user would through row
 * clicks, menu items, dialog buttons and drawn drags. tearDown restores the executor and takes the
 * activity through its remaining lifecycle.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.project.materialmessaging.BaseActivity;
import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.Start;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.fragments.ConfirmFragment;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.OldMessagesFragment;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.adapters.SearchAdapter;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.TimeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import de.greenrobot.event.EventBus;

/**
 * Jobs 1, 2, 15, 16 and 21: the conversation list, reading a thread, search, deleting and thread
 * colours, each started as its user starts it from the launcher, on the device stand-ins holding
 * the README start's conversations (Start.seedConversations).
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    /** How long, at most, the app's background work may take (the machine may be busy). */
    private static final long WAIT = 30000;

    /**
     * Started in setUp and stopped in tearDown after the activity is destroyed.
     */
    private Device mDevice;
    private Application mApp;
    private ContentResolver mResolver;
    /**
     * This stays null until launch() runs, which tearDown checks before destroying anything.
     */
    private ActivityController<Messager> mController;
    private Messager mMessager;
    private ConversationsFragment mConversations;
    /**
     * This is read when the test instance is built, before any test replaces the static field.
     * tearDown restores it, and the recycled-search test passes it the tasks it does not hold.
     */
    private final Executor mExecutor = ExecutorManager.mExecutor;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox: start them afresh.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Clearing the private static defaultInstance makes the next EventBus.getDefault() build a
        // new bus. Subscribers from an earlier test's activity are then not called.
        bus.setAccessible(true);
        bus.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        ConversationsCache.sInstance = new ConversationsCache();
        ThreadCache.sInstance = new ThreadCache();
        ContactsCache.sInstance = new ContactsCache();
        // init runs on the new instance after it is installed, so it is the fresh cache that loads
        // contacts.
        ContactsCache.sInstance.init(mApp);
        mDevice = Device.start();
        mResolver = mApp.getContentResolver();
        // Writing to the SMS provider is reserved for the default SMS app, so the package is
        // registered as one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mApp.getPackageName());
        // The conversations are seeded after the device and caches are in place. Tests add to or
        // change them before calling launch().
        Start.seedConversations();
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        if (mController != null) {
            // The activity is paused, stopped and destroyed in lifecycle order, and only when a
            // test launched it.
            mController.pause().stop().destroy();
        }
        mDevice.stop();
    }

    private void launch() throws InterruptedException {
        // A MAIN intent with the LAUNCHER category, as the home screen sends it, aimed explicitly
        // at Messager.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(mApp, Messager.class);
        mController = Robolectric.buildActivity(Messager.class, launcher).setup();
        mMessager = mController.get();
        mConversations = fragment(ConversationsFragment.class);
        // The unknown number's message text is the signal that the list has loaded. The wait is
        // bounded by WAIT.
        Start.idleUntil(() -> screen().contains("Your code is 4711"), WAIT);
    }

    /**
     * Returns the first attached fragment of the type, or null. answer() relies on that null while
     * a dialog fragment is not yet added.
     */
    private <T> T fragment(Class<T> type) {
        for (Object fragment : mMessager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The list's rows as "name / snippet", top to bottom. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = mConversations.mList;
        // Only laid-out children are read, so rows scrolled out of view are absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " / " + ((TextView) row.findViewById(R.id.snippet)).getText());
        }
        return rows;
    }

    private List<String> screen() {
        return Start.visibleTexts(mMessager.getWindow().getDecorView());
    }

    /** Whether a text on screen starts with this. */
    private boolean shows(String start) {
        return screen().stream().anyMatch(text -> text.startsWith(start));
    }

    /**
     * For a seeded address this returns the existing thread's id. An unknown address would get a
     * new thread.
     */
    private long threadOf(String address) {
        return Telephony.Threads.getOrCreateThreadId(mApp, address);
    }

    /** The list row showing this name. */
    private View row(String name) {
        RecyclerView list = mConversations.mList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.name)).getText().toString().equals(name)) {
                return child;
            }
        }
        // The failure message includes every visible text, to show what the list held instead.
        throw new AssertionError("No row for " + name + " in " + screen());
    }

    /** Answers the shown dialog of this type (a DialogFragment) with one of its buttons; returns the button's word. */
    private String answer(Class<? extends DialogFragment> type, int button) throws InterruptedException {
        // Waits until the dialog fragment is both added and has built its dialog. The button's
        // click is then run, along with whatever it posted to the main looper. The button's word
        // is returned so callers can check which action was offered.
        Start.idleUntil(() -> fragment(type) != null && fragment(type).getDialog() != null, WAIT);
        Button pressed = ((AlertDialog) fragment(type).getDialog()).getButton(button);
        pressed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return pressed.getText().toString();
    }

    private void menu(int item) {
        // performIdentifierAction runs the item's action as a tap would. The flags are 0.
        mMessager.mToolbar.getMenu().performIdentifierAction(item, 0);
    }

    private void sms(String address, String body, int read) {
        // The short form dates the message now and leaves it unlocked.
        sms(address, body, read, System.currentTimeMillis(), 0);
    }

    /**
     * read and locked are 0 or 1, and date is in milliseconds. Every message goes into the inbox.
     */
    private void sms(String address, String body, int read, long date, int locked) {
        ContentValues sms = new ContentValues();
        sms.put("date", date);
        sms.put("locked", locked);
        sms.put("address", address);
        sms.put("body", body);
        sms.put("read", read);
        mResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
    }

    /**
     * Counts rows by _id that match the selection. A null selection counts all rows.
     */
    private int count(Uri uri, String selection) {
        Cursor cursor = mResolver.query(uri, new String[]{"_id"}, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void launcherListsTheConversationsNewestFirstWithTheirMarks() throws Exception {
        // Shows each conversation's date in its row. This is checked below against the thread's
        // date from the provider.
        Preferences.sInstance.setConversationDate(true);
        int alice = (int) threadOf("+15550001001");
        // A draft on one thread and a failed flag on the unknown number's thread produce the two
        // row marks checked below. The save callback does nothing.
        DraftsManager.sInstance.saveDraft(alice, "half a thought", new byte[0], "", Uri.EMPTY, false, Uri.EMPTY, new ArrayList(), () -> { });
        Preferences.sInstance.setHasFailedMessages((int) threadOf("+15550009999"), true);

        launch();

        // Newest first, by the seeded dates. The unknown number has no contact, so it is shown
        // formatted: +15550009999 becomes +1-555-000-9999.
        assertEquals(List.of("Bob Stone / Did you get the tickets?", "Carol Diaz / Look at this beach",
                "Alice Martin / Sure, see you there", "+1-555-000-9999 / Your code is 4711"), rows());
        List<String> texts = screen();
        // The thread's date is read from the conversations provider. Its form from TimeFormat.go
        // must be among the screen texts.
        Cursor alicesThread = mResolver.query(Uri.parse("content://mms-sms/conversations"), new String[]{"date"}, "_id=" + alice, null, null);
        alicesThread.moveToFirst();
        assertTrue(texts.contains(TimeFormat.go(mMessager, alicesThread.getLong(0), false)));
        alicesThread.close();
        // Bob's message is unread, Alice has a draft, the unknown number's message failed
        TextView bob = row("Bob Stone").findViewById(R.id.name);
        // Masking keeps only the bold bit. For example, BOLD_ITALIC (3) & BOLD (1) = 1, so an
        // italic bold name still passes.
        assertEquals(Typeface.BOLD, bob.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals(View.VISIBLE, row("Alice Martin").findViewById(R.id.draft).getVisibility());
        assertEquals(View.VISIBLE, row("+1-555-000-9999").findViewById(R.id.error_count).getVisibility());
        // The unread row carries no draft and no error marks, so the marks are not shown on every
        // row.
        assertEquals(View.GONE, row("Bob Stone").findViewById(R.id.draft).getVisibility());
        assertEquals(View.GONE, row("Bob Stone").findViewById(R.id.error_count).getVisibility());
    }

    @Test
    public void tappingAConversationShowsItsSmsAndMmsBubblesMarksItReadAndRestoresTheDraft() throws Exception {
        int carol = (int) threadOf("+15550001003");
        ContentValues unread = new ContentValues();
        unread.put("read", 0);
        // A null selection marks every MMS unread, so opening the thread must mark them read
        // again.
        mResolver.update(Telephony.Mms.CONTENT_URI, unread, null, null);
        ContentValues reply = new ContentValues();
        reply.put("address", "+15550001003");
        reply.put("body", "Wow, where is that?");
        reply.put("read", 1);
        // A sent reply adds an outgoing SMS bubble to the same thread.
        mResolver.insert(Telephony.Sms.Sent.CONTENT_URI, reply);
        // The draft must be back in the editor once the thread opens, and removed from storage.
        DraftsManager.sInstance.saveDraft(carol, "I want to go", new byte[0], "", Uri.EMPTY, false, Uri.EMPTY, new ArrayList(), () -> { });
        launch();

        // The tap goes to the row's top_layer view.
        row("Carol Diaz").findViewById(R.id.top_layer).performClick();
        ThreadFragment thread = fragment(ThreadFragment.class);
        // Waits up to 10 s for three things: the thread shown, the reply drawn, and the draft
        // loaded into the editor.
        Start.idleUntil(() -> mMessager.isThreadShowing() && screen().contains("Wow, where is that?")
                && thread.mEditor.getText().length() > 0, 10000);

        assertTrue(shows("Carol Diaz"));
        // Bubble texts start with the message followed by a newline, which bubble() also matches
        // on.
        assertTrue(shows("Look at this beach\n"));
        assertTrue(shows("Wow, where is that?\n"));
        // the MMS bubble shows its picture part
        ImageView picture = bubble(thread, "Look at this beach").findViewById(R.id.mms_message_one);
        Start.idleUntil(() -> picture.getDrawable() != null, WAIT);
        assertTrue(picture.isShown());
        assertEquals("I want to go", thread.mEditor.getText().toString());
        // All MMS rows were unread and this thread's SMS may have been. Both counts must now be 0,
        // so their sum is 0.
        assertEquals(0, count(Telephony.Mms.CONTENT_URI, "read=0") + count(Telephony.Sms.CONTENT_URI, "read=0 AND thread_id=" + carol));
        // Once the draft is in the editor, it no longer exists in DraftsManager.
        assertFalse(DraftsManager.sInstance.draftExists(carol));
    }

    /** The search results as "name: message", top to bottom. */
    private List<String> results() {
        List<String> found = new ArrayList<>();
        // Like rows(), only laid-out result rows are read.
        RecyclerView results = mConversations.mSearchList;
        for (int i = 0; i < results.getChildCount(); i++) {
            found.add(((TextView) results.getChildAt(i).findViewById(R.id.contact_name)).getText() + ": "
                    + ((TextView) results.getChildAt(i).findViewById(R.id.message)).getText());
        }
        return found;
    }

    private void search(String query) {
        MenuItem search = mMessager.mToolbar.getMenu().findItem(R.id.menu_search);
        // Expanding the item shows its SearchView. setQuery with submit false types the text
        // without submitting it.
        MenuItemCompat.expandActionView(search);
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery(query, false);
    }

    @Test
    public void searchFindsSmsAndMmsTextsAndOpensTheThreadOfTheTappedResult() throws Exception {
        // Two extra inbox texts: one with "beach" in lower case from another contact, and one with
        // an apostrophe.
        sms("+15550001002", "I bought tickets at the beach bar", 1);
        sms("+15550001001", "Don't be late", 1);
        launch();
        // the query goes to the provider as typed
        search("don't");
        // the toolbar's other items hide while searching and come back as the search closes
        View items = ReflectionHelpers.getField(mMessager.mToolbar, "mMenuView");
        assertEquals(View.GONE, items.getVisibility());
        // The apostrophe must reach the query unharmed. Exactly the one text with it is found.
        Start.idleUntil(() -> results().equals(List.of("Alice Martin: Don't be late")), WAIT);
        assertEquals(List.of("Alice Martin: Don't be late"), results());

        search("Beach");
        // "Beach" matches "beach" too, so the case of the query does not matter. Both an SMS and
        // the MMS text are found.
        List<String> expected = List.of("Bob Stone: I bought tickets at the beach bar", "Carol Diaz: Look at this beach");
        Start.idleUntil(() -> results().equals(expected), WAIT);
        assertEquals(expected, results());

        // Index 1 is the MMS result. Tapping it opens that thread, hides the search list's
        // container, and shows the toolbar items again.
        mConversations.mSearchList.getChildAt(1).performClick();
        Start.idleUntil(() -> mMessager.isThreadShowing() && shows("Look at this beach\n"), WAIT);
        assertEquals(View.GONE, ((View) mConversations.mSearchList.getParent()).getVisibility());
        assertEquals(View.VISIBLE, items.getVisibility());
        assertTrue(shows("Carol Diaz"));
    }

    /** The contact name a search result row shows. */
    private static String name(RecyclerView.ViewHolder result) {
        return ((TextView) result.itemView.findViewById(R.id.contact_name)).getText().toString();
    }

    /** Runs the held name lookups of this address (of all, if null), in the order they were asked. */
    private static void lookUp(List<Runnable> held, String address) {
        // Iterates over a copy, so removing from held inside the loop does not break the
        // iteration.
        for (Runnable lookup : new ArrayList<>(held)) {
            // Reads each held lookup's private address field by reflection. A null address matches
            // every lookup.
            if (address == null || address.equals(ReflectionHelpers.getField(lookup, "address"))) {
                held.remove(lookup);
                lookup.run();
            }
        }
        // Lets the main looper apply the names the lookups posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecycledSearchRowShowsOnlyTheNameOfItsOwnResult() throws Exception {
        sms("+15550001002", "I bought tickets at the beach bar", 1);
        launch();
        List<Runnable> held = new ArrayList<>();
        // ContactNameLookup tasks are held, so the test decides when names arrive. Every other
        // task goes to the saved executor, so the search itself still runs.
        ExecutorManager.mExecutor = task -> {
            if (task.getClass().getSimpleName().equals("ContactNameLookup")) held.add(task); else mExecutor.execute(task);
        };
        search("Beach");
        RecyclerView list = mConversations.mSearchList;
        // Waits for both results, the SMS at position 0 and the MMS at position 1.
        Start.idleUntil(() -> list.getChildCount() == 2, WAIT);
        SearchAdapter adapter = (SearchAdapter) list.getAdapter();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        // Only the MMS sender's lookup completes, so the second row shows its name while the first
        // row's lookup is still held.
        lookUp(held, "+15550001003");
        assertEquals("Carol Diaz", name(second));

        // scrolled: the rows come back for each other's results, Bob's name still being looked up
        adapter.onBindViewHolder((SearchAdapter.SearchHolder) second, 0);
        // Rebound to the SMS result, the row shows the raw number until its lookup finishes, not
        // the name left from its earlier binding.
        assertEquals("+15550001002", name(second));
        adapter.onBindViewHolder((SearchAdapter.SearchHolder) first, 1);
        // Every held lookup now runs in the order it was asked, including stale ones from earlier
        // bindings. Each row must still end on its own result's name.
        lookUp(held, null);
        assertEquals("Carol Diaz", name(first));
        assertEquals("Bob Stone", name(second));
    }

    @Test
    public void multiSelectedAndOldMessagesAreDeletedButLockedOnesKept() throws Exception {
        // 60 days times 86,400,000 ms per day is 5,184,000,000 ms. That exceeds the int range,
        // hence the long literal.
        long twoMonthsAgo = System.currentTimeMillis() - 60 * 86400000L;
        sms("+15550001001", "Old news", 1, twoMonthsAgo, 0);
        // This message is the same age but locked, so it must survive both kinds of deletion.
        sms("+15550009999", "Your old code is 1234", 1, twoMonthsAgo, 1);
        launch();

        menu(R.id.multi_select);
        shadowOf(Looper.getMainLooper()).idle();
        // Bob's row is picked and put back; the unknown number's conversation stays picked
        row("Bob Stone").findViewById(R.id.top_layer).performClick();
        // The unread row is picked and the unknown number's row is picked. The first is then
        // tapped again to unpick it.
        row("+1-555-000-9999").findViewById(R.id.top_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row("Bob Stone").findViewById(R.id.selected).getVisibility());
        row("Bob Stone").findViewById(R.id.top_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row("Bob Stone").findViewById(R.id.selected).getVisibility());
        assertEquals(View.VISIBLE, row("+1-555-000-9999").findViewById(R.id.selected).getVisibility());
        menu(R.id.multi_select_delete);
        assertEquals(mMessager.getString(R.string.delete), answer(ConfirmFragment.class, DialogInterface.BUTTON_POSITIVE));
        // Waits until the locked old message is the row's snippet and multi-select mode has ended.
        Start.idleUntil(() -> rows().contains("+1-555-000-9999 / Your old code is 1234") && !mConversations.mAdapter.mMultiSelectEnabled, WAIT);

        assertEquals(List.of("Bob Stone / Did you get the tickets?", "Carol Diaz / Look at this beach",
                "Alice Martin / Sure, see you there", "+1-555-000-9999 / Your old code is 1234"), rows());
        // The unlocked code message of the picked conversation is gone from the provider.
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "body='Your code is 4711'"));
        assertEquals(View.GONE, row("+1-555-000-9999").findViewById(R.id.selected).getVisibility());

        menu(R.id.old_messages);
        // The old-messages dialog's positive button removes the two-month-old unlocked message.
        answer(OldMessagesFragment.class, DialogInterface.BUTTON_POSITIVE);
        Start.idleUntil(() -> count(Telephony.Sms.CONTENT_URI, "body='Old news'") == 0, WAIT);
        // Two messages remain for that address once "Old news" is gone.
        assertEquals(2, count(Telephony.Sms.CONTENT_URI, "address='+15550001001'"));
    }

    /** Whether each thread has a colour of its own (or none) and its avatar is drawn in it. */
    private static boolean coloured(int[] threads, boolean own) {
        // With own true, each thread needs a non-default colour and an avatar drawn in it. With
        // own false, each needs the default and an avatar in BaseActivity.mColorPrimary. allMatch
        // needs every thread to agree.
        return Arrays.stream(threads).allMatch(thread -> Preferences.sInstance.isContactColorDefault(thread) != own
                && ConversationsCache.sInstance.get(thread).unknownDrawable.getColor()
                == (own ? Preferences.sInstance.getContactColor(thread, false) : BaseActivity.mColorPrimary));
    }

    @Test
    public void threadColoursAreRandomizedThenCleared() throws Exception {
        launch();
        // These are the threads of the three seeded contacts. Before any change, none has a colour
        // of its own.
        int[] threads = {(int) threadOf("+15550001001"), (int) threadOf("+15550001002"), (int) threadOf("+15550001003")};
        assertTrue(coloured(threads, false));

        menu(R.id.randomize_colors);
        // The positive button gives each thread a colour of its own.
        answer(ConfirmFragment.class, DialogInterface.BUTTON_POSITIVE);
        Start.idleUntil(() -> coloured(threads, true), WAIT);
        assertTrue(coloured(threads, true));

        menu(R.id.randomize_colors);
        // The neutral button clears them back to the default.
        answer(ConfirmFragment.class, DialogInterface.BUTTON_NEUTRAL);
        Start.idleUntil(() -> coloured(threads, false), WAIT);
        assertTrue(coloured(threads, false));
    }

    /** A finger dragged over the list, from the middle of this row (or the list's top) by dx, dy. */
    private void drag(View row, float dx, float dy) {
        // Without a row, the gesture goes to the SwipeRefreshLayout, 10 px below the list's top
        // padding, as a pull. With a row, it goes to the list at the row's vertical middle. x is
        // the list's horizontal centre either way.
        RecyclerView list = mConversations.mList;
        View target = row == null ? mConversations.mSwipeRefreshLayout : list;
        float x = list.getWidth() / 2f;
        float y = row == null ? list.getPaddingTop() + 10 : row.getTop() + row.getHeight() / 2f;
        // Every event shares this down time. Event times advance because frames() moves the looper
        // clock.
        long start = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are ten moves, each a tenth further. For dy = 400, y grows by 40 px per move.
        for (int i = 1; i <= 10; i++) {
            frames(1);
            target.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // 60 frames of 16 ms, about 960 ms, let the released row or spinner settle.
        frames(60);
    }

    /** The screen drawn this many times, a frame apart (a swiped row slides as it is drawn). */
    private void frames(int count) {
        View screen = mMessager.getWindow().getDecorView();
        // One bitmap the screen's size is drawn into again on every frame.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < count; frame++) {
            // Each frame first advances the main looper clock by 16 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // the frame's time, which the window stamps before it draws, as view animations read it
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void pullingDownRereadsTheContactsAndSwipesAskToDeleteOrCall() throws Exception {
        launch();
        Device.addContact("Dan Wong", "+15550009999", false);
        // Before the pull, the new contact's name is not used: the row still shows the number.
        assertTrue(rows().contains("+1-555-000-9999 / Your code is 4711"));
        // The spinner's settle animation runs as the screen draws it; its end calls the fragment's onRefresh
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Real animations are on only for the drag. The finally block turns them off even if
            // the drag throws.
            drag(null, 0, 400);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        // Waits for the renamed row and for the dialog the refresh shows.
        Start.idleUntil(() -> rows().contains("Dan Wong / Your code is 4711") && ShadowDialog.getLatestDialog() != null, WAIT);
        assertTrue(rows().contains("Dan Wong / Your code is 4711"));
        assertEquals(4, rows().size());
        assertTrue(Start.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(mMessager.getString(R.string.conversations_refreshed_contact_info_updated)));
        // After the refresh, the spinner has stopped.
        assertFalse(mConversations.mSwipeRefreshLayout.isRefreshing());
        ShadowDialog.getLatestDialog().dismiss();

        // A 200 px swipe to the right offers delete, and the dialog's word must be Delete.
        drag(row("Bob Stone"), 200, 0);
        assertEquals(mMessager.getString(R.string.delete), answer(ConfirmFragment.class, DialogInterface.BUTTON_POSITIVE));
        Start.idleUntil(() -> rows().size() == 3, WAIT);
        assertFalse(rows().contains("Bob Stone / Did you get the tickets?"));
        // Every SMS of that address is removed along with its row.
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "address='+15550001002'"));

        // A swipe to the left offers a call instead.
        drag(row("Alice Martin"), -200, 0);
        assertEquals(mMessager.getString(R.string.call), answer(ConfirmFragment.class, DialogInterface.BUTTON_POSITIVE));
        // The call is an ACTION_CALL intent with a tel: URI of the contact's number.
        Intent call = shadowOf(mMessager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550001001", call.getDataString());
    }

    @Test
    public void aRowRecycledAfterAGroupWasSwipedToCallAsksNothingWhenItCloses() throws Exception {
        ContentValues party = new ContentValues();
        // A thread for two addresses makes a group conversation. The test takes it as the first
        // row.
        party.put("thread_id", Telephony.Threads.getOrCreateThreadId(mApp, new HashSet<>(List.of("+15550001001", "+15550001003"))));
        party.put("address", "+15550001001");
        party.put("body", "Party at mine?");
        mResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, party);
        launch();
        View group = mConversations.mList.getChildAt(0);
        // Swiping a group toward call opens no confirmation.
        drag(group, -200, 0);
        assertNull(fragment(ConfirmFragment.class));

        // the row comes back for Alice's conversation and springs back closed, as after a short drag
        mConversations.mAdapter.onBindViewHolder(mConversations.mList.getChildViewHolder(group), 3);
        ((SwipeLayout) group.findViewById(R.id.contact_swipe)).close(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the rebound row must not bring up a call prompt left from the group's swipe.
        assertNull(fragment(ConfirmFragment.class));
    }

    @Test
    public void reloadsThatAddChangeAndRemoveSeveralThreadsShowTheirRows() throws Exception {
        launch();
        long now = System.currentTimeMillis();
        // The dates set the order: the new number now and the other message a second earlier, both
        // above the seeded rows.
        sms("+15550004444", "Hello there", 1, now, 0);
        sms("+15550001001", "Running late", 1, now - 1000, 0);
        List<String> grown = List.of("+1-555-000-4444 / Hello there", "Alice Martin / Running late", "Bob Stone / Did you get the tickets?",
                "Carol Diaz / Look at this beach", "+1-555-000-9999 / Your code is 4711");
        Start.idleUntil(() -> rows().equals(grown), WAIT);
        assertEquals(grown, rows());

        // Deleting every SMS of two addresses removes those threads' rows, while the other rows
        // stay in order.
        mResolver.delete(Telephony.Sms.CONTENT_URI, "address IN ('+15550001001', '+15550009999')", null);
        List<String> shrunk = List.of("+1-555-000-4444 / Hello there", "Bob Stone / Did you get the tickets?", "Carol Diaz / Look at this beach");
        Start.idleUntil(() -> rows().equals(shrunk), WAIT);
        assertEquals(shrunk, rows());
    }

    /** The open thread's bubble whose text begins with these words. */
    private View bubble(ThreadFragment thread, String words) {
        // Only laid-out bubbles are searched. A match needs the text to start with the words and a
        // newline.
        for (int i = 0; i < thread.mList.getChildCount(); i++) {
            View bubble = thread.mList.getChildAt(i);
            if (Start.visibleTexts(bubble).stream().anyMatch(text -> text.startsWith(words + "\n"))) {
                return bubble;
            }
        }
        throw new AssertionError("No bubble " + words + " in " + screen());
    }

    @Test
    public void selectedMessagesOfAThreadAreDeletedButALockedOneIsKept() throws Exception {
        ContentValues lock = new ContentValues();
        lock.put("locked", 1);
        // Locks the seeded message with that body, which must survive both deletions below.
        mResolver.update(Telephony.Sms.CONTENT_URI, lock, "body='Lunch at noon?'", null);
        sms("+15550001001", "Noon works", 1);
        launch();
        row("Alice Martin").findViewById(R.id.top_layer).performClick();
        ThreadFragment thread = fragment(ThreadFragment.class);
        Start.idleUntil(() -> mMessager.isThreadShowing() && shows("Noon works\n"), WAIT);

        menu(R.id.menu_conversation_multi_select);
        shadowOf(Looper.getMainLooper()).idle();
        // Taps three bubbles in multi-select mode. The locked one is tapped too.
        for (String words : new String[]{"Lunch at noon?", "Sure, see you there", "Noon works"}) {
            bubble(thread, words).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the locked message cannot be picked
        assertEquals(2, thread.mAdapter.mMultiSelectedMessageUris.size());
        menu(R.id.menu_conversation_multi_select_delete);
        assertEquals(mMessager.getString(R.string.delete), answer(ConfirmFragment.class, DialogInterface.BUTTON_POSITIVE));
        // Waits until both unlocked messages are gone from the thread.
        Start.idleUntil(() -> !shows("Noon works\n") && !shows("Sure, see you there\n"), WAIT);
        assertTrue(shows("Lunch at noon?\n"));
        // Only the locked message remains for that address.
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "address='+15550001001'"));

        sms("+15550001001", "Or one?", 1);
        Start.idleUntil(() -> shows("Or one?\n"), WAIT);
        // Deleting the whole thread removes the new unlocked message and keeps the locked one.
        menu(R.id.menu_delete_thread);
        answer(ConfirmFragment.class, DialogInterface.BUTTON_POSITIVE);
        Start.idleUntil(() -> !shows("Or one?\n"), WAIT);
        assertTrue(shows("Lunch at noon?\n"));
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "address='+15550001001'"));
    }
}
