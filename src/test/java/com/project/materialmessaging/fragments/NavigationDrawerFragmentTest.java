/*
 * Each test starts the Device, builds Messager through setup, takes its drawer fragment by id and
 * idles the main looper once so that the drawer's listeners are in place. After the test the
 * Device is stopped. Tests act on the drawer's views or listeners directly, then check
 * Preferences.sInstance, the switch states, the latest dialog or the activity. Row checks flip a
 * setting and turn it back, so each row leaves Preferences as it found it for the rows checked
 * after it.
 */
package com.project.materialmessaging.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;

import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the drawer's own handlers, as bound by its view injector, and reads back what Preferences
 * stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    private Device device;
    /**
     * Held so that tests can reach the current Messager, since recreation swaps the activity
     * behind it.
     */
    private ActivityController<Messager> controller;
    /**
     * Belongs to one activity instance, so findDrawer reads it again after the screen is rebuilt.
     */
    private NavigationDrawerFragment drawer;

    @Before
    public void openDrawer() throws IOException {
        device = Device.start();
        controller = Robolectric.buildActivity(Messager.class).setup();
        findDrawer();
    }

    private void findDrawer() {
        drawer = (NavigationDrawerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // the spinner listeners are attached on a later pass of the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeDevice() {
        device.stop();
    }

    /**
     * Checks both directions of one row. A click on the row's container must flip both the stored
     * value and the switch, and setting the switch back must store the old value again. Example:
     * stored false, the click makes both true, then setChecked(false) must store false.
     */
    private void assertRow(View container, SwitchCompat toggle, BooleanSupplier stored) {
        boolean before = stored.getAsBoolean();
        container.performClick();
        assertEquals(!before, stored.getAsBoolean());
        assertEquals(!before, toggle.isChecked());
        // Setting the switch back also restores the setting for the rows checked after this one.
        toggle.setChecked(before);
        assertEquals(before, stored.getAsBoolean());
    }

    @Test
    public void notificationRowsStoreTheirSetting() {
        Preferences p = Preferences.sInstance;
        assertRow(drawer.mNotificationsContainer, drawer.mNotificationsSwitch, p::getNotificationsEnabled);
        assertRow(drawer.mNotificationsSoundContainer, drawer.mNotificationsSoundSwitch, p::getNotificationsSoundEnabled);
        assertRow(drawer.mNotificationsVibrationContainer, drawer.mNotificationsVibrationSwitch, p::getNotificationsVibrationEnabled);
        assertRow(drawer.mRepeatContainer, drawer.mRepeatSwitch, p::repeatNotifications);
        assertRow(drawer.mPrivacyModeContainer, drawer.mPrivacyModeSwitch, p::privacyMode);
        assertRow(drawer.mWakeScreenContainer, drawer.mWakeScreenSwitch, p::wakeScreen);
        assertRow(drawer.mHeadsUpNotificationsContainer, drawer.mHeadsUpNotificationsSwitch, p::headsUpNotifications);
        assertRow(drawer.mSentNotificationContainer, drawer.mSentNotificationSwitch, p::sentNotification);
        assertRow(drawer.mQuickReplyContainer, drawer.mQuickReplySwitch, p::getAutoQuickReplyPopup);
        assertRow(drawer.mAtopLockscreenContainer, drawer.mAtopLockscreenSwitch, p::atopLockscreen);
        assertRow(drawer.mQuickSendContainer, drawer.mQuickSendSwitch, p::getQuickSendNotification);
    }

    @Test
    public void sendingRowsStoreTheirSetting() {
        Preferences p = Preferences.sInstance;
        assertRow(drawer.mDeliveryReportsContainer, drawer.mDeliveryReportsSwitch, p::getDeliveryReports);
        assertRow(drawer.mDeliveryToastContainer, drawer.mDeliveryToastSwitch, p::getDeliveryToast);
        assertRow(drawer.mDeliveryNotificationContainer, drawer.mDeliveryNotificationSwitch, p::deliveryNotification);
        assertRow(drawer.mSendConfirmContainer, drawer.mSendConfirmSwitch, p::sendConfirm);
        assertRow(drawer.mMmsOverWifiContainer, drawer.mMmsOverWifiSwitch, p::sprintMmsOverWifi);
        assertRow(drawer.mForceSendMultiPartSmsAsMmsContainer, drawer.mForceSendMultiPartSmsAsMmsSwitch, p::getForceSendMultiPartSmsAsMms);
        assertRow(drawer.mNewMessageMobileOnlyContainer, drawer.mNewMessageMobileOnlySwitch, p::newMessageMobileOnly);
        // The keyboard row stores a keyboard type rather than a flag, so checked is read as the
        // smiley keyboard being chosen.
        assertRow(drawer.mKeyboardTypeContainer, drawer.mKeyboardTypeSwitch,
                () -> p.getKeyboardType() == p.getSmileyKeyboard());
        // Unchecked must select the space keyboard.
        drawer.mKeyboardTypeSwitch.setChecked(false);
        assertEquals(p.getSpaceKeyboard(), p.getKeyboardType());

        // The field stores the signature as its text changes, with no separate save step.
        drawer.mDefaultSignature.setText("-- sent from the drawer");
        assertEquals("-- sent from the drawer", p.getDefaultSignature());
    }

    @Test
    public void appearanceRowsStoreTheirSetting() {
        Preferences p = Preferences.sInstance;
        assertRow(drawer.mFullWidthMessagesContainer, drawer.mFullWidthMessagesSwitch, p::fullWidthMessages);
        assertRow(drawer.mLargeThreadPhotosContainer, drawer.mLargeThreadPhotosSwitch, p::largeThreadPhotos);
        assertRow(drawer.mMessageCountContainer, drawer.mMessageCountSwitch, p::messageCount);
        assertRow(drawer.mConversationDateContainer, drawer.mConversationDateSwitch, p::conversationDate);
        assertRow(drawer.mWidgetColorContainer, drawer.mWidgetColorSwitch, p::widgetColor);
        assertRow(drawer.mConversationListDividersContainer, drawer.mConversationListDividersSwitch, p::conversationListDividers);
    }

    /**
     * Calls the spinner's listener directly, passing the position as both position and row id and
     * no view, which skips touch and layout. It needs the listener that findDrawer's idle lets the
     * drawer attach.
     */
    private static void select(Spinner spinner, int position) {
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void pickersStoreTheChosenEntry() {
        Preferences p = Preferences.sInstance;
        // Each position is checked against the enum value it must store; for example, theme
        // position 2 must give MATERIAL.
        select(drawer.mThemeSpinner, 2);
        assertEquals(Preferences.Theme.MATERIAL, p.getTheme());
        select(drawer.mAppTintSpinner, 1);
        assertEquals(Preferences.AppTint.DARK, p.getAppTint());
        select(drawer.mAnimationSpinner, 3);
        assertEquals(Preferences.Animation.SLIDE_RIGHT, p.getAnimation());
        select(drawer.mAnimationDelaySpinner, 3);
        assertEquals(Preferences.AnimationDelay.SLOW, p.getAnimationDelay());
        select(drawer.mFontSpinner, 1);
        assertEquals(Preferences.FontType.ROBOTO, p.getFontType());
        select(drawer.mDefaultVibrationPattern, 2);
        assertEquals(Preferences.VibrationPattern.PATTERN_TWO, p.getDefaultVibrationPattern());

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Feeds back a ringtone picker result; the URI's string form is what Preferences keeps.
        drawer.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), p.getDefaultNotificationUri());
    }

    @Test
    public void previewNotificationVibratesTheChosenPattern() {
        // Vibration is turned on first and PATTERN_TWO chosen, so the preview vibrates; the shadow
        // records the last pattern passed to the vibrator.
        Preferences.sInstance.setNotificationsVibrationEnabled(true);
        select(drawer.mDefaultVibrationPattern, 2);
        drawer.mPreviewNotification.performClick();
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 1000, 250, 1000, 0}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void legalShowsTheLicences() {
        drawer.mLegal.performClick();
        ShadowAlertDialog legal = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("Legal", legal.getTitle().toString());
        assertTrue(legal.getMessage().toString().contains("Apache License 2.0"));
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms, which runs posted and delayed work such as
        // dialogs and activity recreation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void switchesHandOnToTheWorkThatFollowsThem() {
        Preferences p = Preferences.sInstance;
        drawer.mNotificationsSwitch.setChecked(false);
        // Turning notifications off disables the rows that depend on them.
        assertFalse(drawer.mNotificationsSoundContainer.isEnabled());
        assertFalse(drawer.mRepeatSwitch.isEnabled());

        // With the atop-lockscreen setting on, turning repeat on is refused: the stored value
        // stays false and a dialog gives the reason.
        p.setAtopLockscreen(true);
        drawer.mRepeatSwitch.setChecked(true);
        idle();
        assertFalse(p.repeatNotifications());
        assertEquals(drawer.getString(R.string.dont_repeat_dialog), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // Turning the switch off first makes the next setChecked(true) a real change, since
        // setChecked fires no listener when the state is already the same.
        drawer.mMmsOverWifiSwitch.setChecked(false);
        drawer.mMmsOverWifiSwitch.setChecked(true);
        idle();
        assertEquals(drawer.getString(R.string.mms_over_wifi_dialog_text), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // The chips adapter is compared by identity, and the mobile-only change must replace it.
        Object chipsAdapter = controller.get().mChips.getAdapter();
        drawer.mNewMessageMobileOnlySwitch.toggle();
        assertNotSame(chipsAdapter, controller.get().mChips.getAdapter());
    }

    @Test
    public void fontDividersAndDateRebuildTheScreen() {
        // The font change always picks the other of the first two entries: with ordinal 0 it
        // selects 1, and otherwise 0, so the setting really changes.
        Runnable[] changes = {
                () -> select(drawer.mFontSpinner, Preferences.sInstance.getFontType().ordinal() == 0 ? 1 : 0),
                () -> drawer.mConversationListDividersSwitch.toggle(),
                () -> drawer.mConversationDateSwitch.toggle()};
        for (Runnable change : changes) {
            Messager before = controller.get();
            change.run();
            idle();
            // A different Messager from the controller shows that the activity was recreated.
            assertNotSame(before, controller.get());
            // The old drawer reference belongs to the destroyed activity, so it is found again
            // before the next change.
            findDrawer();
        }
    }
}
