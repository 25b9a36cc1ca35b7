package com.project.materialmessaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flask.colorpicker.ColorPickerView;
import com.project.materialmessaging.Device;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.holders.SmsHolder;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Per-thread settings, each chosen from the open thread's menu (thread_pane) as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Device mDevice;
    private Application mApp;
    private Executor mExecutor;
    private Messager mMessager;
    private int mThreadId;

    @Before
    public void openThread() throws Exception {
        mDevice = Device.start();
        mApp = RuntimeEnvironment.getApplication();
        mExecutor = ExecutorManager.mExecutor;
        ExecutorManager.mExecutor = Runnable::run;
        ContentValues sms = new ContentValues();
        sms.put("address", "5551234");
        sms.put("body", "Hi");
        mApp.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        mThreadId = (int) Telephony.Threads.getOrCreateThreadId(mApp, "5551234");
        mMessager = Robolectric.buildActivity(Messager.class, new Intent(mApp, Messager.class)
                .putExtra("com.project.materialmessaging.THREAD_TO_OPEN", mThreadId)).setup().get();
        idle(3000);
    }

    @After
    public void tearDown() {
        ExecutorManager.mExecutor = mExecutor;
        mDevice.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void menu(int id) {
        assertTrue(shadowOf(mMessager).clickMenuItem(id));
        idle(500);
    }

    private void toggles(int id, BooleanSupplier stored) {
        boolean before = stored.getAsBoolean();
        menu(id);
        assertEquals(!before, stored.getAsBoolean());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the wheel's right edge, the fully saturated red dot, and presses ok. */
    private static void pickRed() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 399, 200, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    @Test
    public void eachThreadMenuEntryStoresItsSetting() throws Exception {
        Preferences p = Preferences.sInstance;
        toggles(R.id.menu_bubbles_toggle, () -> p.getBubblesEnabled(mThreadId));
        toggles(R.id.menu_notifications_sound_toggle, () -> p.isThreadsNotificationSoundEnabled(mThreadId));
        toggles(R.id.menu_notifications_vibrations_toggle, () -> p.isThreadsNotificationVibrationEnabled(mThreadId));
        toggles(R.id.menu_notifications_toggle, () -> p.isThreadsNotificationsEnabled(mThreadId));

        menu(R.id.menu_color_picker);
        pickRed();
        assertEquals(Color.RED, p.getContactColor(mThreadId, false));
        menu(R.id.menu_notifications_led_color);
        pickRed();
        assertEquals(Color.RED, p.getThreadsLedColor(mThreadId));

        menu(R.id.menu_notifications_vibration_pattern);
        mMessager.messageContextPopup.performItemClick(3);
        idle(500);
        assertEquals(Preferences.VibrationPattern.PATTERN_THREE, p.getThreadSpecificVibrationPattern(mThreadId));

        menu(R.id.menu_signature);
        AlertDialog signature = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        find(signature.getWindow().getDecorView(), EditText.class).setText("-- Ann");
        signature.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("-- Ann", p.getThreadSpecificSignature(mThreadId));

        ShadowActivity activity = shadowOf(mMessager);
        menu(R.id.menu_notifications_ringtone);
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        idle(1500);
        assertEquals(tone.toString(), p.getThreadsRingtonUri(mThreadId));
    }

    @Test
    public void bubblesTakeTheLightGrayTint() {
        Preferences.sInstance.setAppTint(Preferences.AppTint.LIGHT_GRAY);
        RecyclerView list = null;
        for (Fragment fragment : mMessager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThreadFragment) list = ((ThreadFragment) fragment).mList;
        }
        SmsHolder bubble = (SmsHolder) list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(bubble, 0);
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) bubble.body.getBackground()).findDrawableByLayerId(R.id.bubbleBackground);
        assertEquals(0xFFF5F5F5, shape.getColor().getDefaultColor());
    }

    @Test
    public void theBackgroundIsCroppedIntoTheThreadsFileAndCleared() throws Exception {
        ShadowActivity activity = shadowOf(mMessager);
        menu(R.id.menu_background_select);
        Intent get = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        activity.receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        idle(500);

        // the crop screen writes the chosen part of the picture to the thread's file
        Intent crop = activity.getNextStartedActivityForResult().intent;
        File background = new File(mApp.getFilesDir(), "backround" + mThreadId);
        assertEquals(Uri.fromFile(background), crop.getParcelableExtra("output"));
        FileOutputStream out = new FileOutputStream(background);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle(500);

        menu(R.id.menu_background_clear);
        assertFalse(background.exists());
    }
}
