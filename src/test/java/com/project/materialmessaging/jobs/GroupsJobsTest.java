/*
 * Drives the compose bar's group and favourites pickers under Robolectric and checks which phone
 * numbers turn into recipient chips. Each test seeds the contacts provider first and only then
 * calls open(), so the activity's first queries already see the contacts. It then clicks a picker
 * button, waits on the popups and dialogs with until(), picks rows, and reads the chips back as
 * destination strings. setUp starts Device and tearDown stops it around every test.
 */
package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.stubs.ContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Recipients picked from a contact group or from the favourites, through the compose bar's group
 * and favourites buttons, end up as chips.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    private Device mDevice;
    private Application mApp;
    /**
     * Null until open() runs, so every click and every chips() call must come after open().
     */
    private Messager mMessager;

    @Before
    public void setUp() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mDevice.stop();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the 500 ms of looper time
        // after it lets the work those steps post get run.
        mMessager = Robolectric.buildActivity(Messager.class).setup().get();
        idle(500);
    }

    private static void idle(long millis) {
        // Robolectric's main looper is paused, so tasks posted to it run only when the clock is
        // moved on; this runs everything due within the given window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The contact loaders and look-ups run on background threads. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms real sleep plus 50 ms of looper time, roughly 5 s of wall
        // clock and 10 s of looper time. The real sleep gives background threads time to post, and
        // the idle then runs what they posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(50);
        }
        // Checks once more after the loop so that a condition that never holds fails the test here
        // instead of leaving it hanging.
        assertTrue(done.getAsBoolean());
    }

    private void member(long contactId, long groupId) {
        // A data row with the group-membership mimetype links the contact to the group; data1
        // carries the group's id.
        ContentValues membership = new ContentValues();
        membership.put("contact_id", contactId);
        membership.put("mimetype", ContactsProvider.GROUP_MEMBERSHIP);
        membership.put("data1", groupId);
        mApp.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), membership);
    }

    private String[] chips() {
        // Destinations come back in chip order; with no chips the array is empty, which is what
        // the waits on chips().length compare against.
        DrawableRecipientChip[] chips = mMessager.mChips.getRecipients();
        String[] destinations = new String[chips.length];
        for (int i = 0; i < chips.length; i++) {
            destinations[i] = chips[i].getEntry().getDestination();
        }
        return destinations;
    }

    @Test
    public void checkedGroupMembersBecomeChips() throws Exception {
        ContentValues group = new ContentValues();
        group.put("title", "Family");
        // The group is inserted first because its id, parsed from the returned URI, goes into the
        // membership rows below.
        long family = ContentUris.parseId(mApp.getContentResolver().insert(Uri.parse("content://com.android.contacts/groups"), group));
        // Two members, so the group's row is expected to show a count of 2.
        member(Device.addContact("Ann", "5551111", false), family);
        member(Device.addContact("Bob", "5552222", false), family);
        open();

        mMessager.mSelectGroups.performClick();
        until(() -> mMessager.messageContextPopup != null && mMessager.messageContextPopup.isShowing());
        ListView groups = mMessager.messageContextPopup.getListView();
        // The row is rendered through the adapter and its text1 is read, which gives the title
        // followed by the member count.
        TextView row = (TextView) groups.getAdapter().getView(0, null, groups).findViewById(android.R.id.text1);
        assertEquals("Family (2)", row.getText().toString());
        // Picking the group opens a dialog that lists its members with check boxes.
        mMessager.messageContextPopup.performItemClick(0);
        until(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());

        AlertDialog members = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = members.getListView();
        assertEquals(2, list.getCount());
        // Only the row at position 1 is checked, and only that member's number, 5552222, is
        // expected as a chip; the unchecked member adds nothing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The positive button confirms the checked members; chips appear only after this click.
        members.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> chips().length == 1);
        assertArrayEquals(new String[]{"5552222"}, chips());
    }

    @Test
    public void aFavouritesNumberBecomesAChip() throws Exception {
        Device.addContact("Ann", "5551111", false);
        // Only Cat, added with true, is expected in the favourites list below, while Ann, added
        // with false, is left out.
        Device.addContact("Cat", "5553333", true);
        open();

        mMessager.mSelectFavorites.performClick();
        until(() -> mMessager.messageContextPopup != null && mMessager.messageContextPopup.isShowing());
        assertEquals(1, mMessager.messageContextPopup.getListView().getCount());
        assertEquals("Cat", mMessager.messageContextPopup.getListView().getAdapter().getItem(0));
        // Picking a name replaces the popup's list with that contact's numbers, so the same popup
        // is waited on again.
        mMessager.messageContextPopup.performItemClick(0);
        // the contact's numbers
        until(() -> mMessager.messageContextPopup.isShowing()
                && mMessager.messageContextPopup.getListView().getAdapter().getItem(0).toString().endsWith("5553333"));
        // Picking the first number adds it as the only chip.
        mMessager.messageContextPopup.performItemClick(0);
        until(() -> chips().length == 1);
        assertArrayEquals(new String[]{"5553333"}, chips());
    }
}
