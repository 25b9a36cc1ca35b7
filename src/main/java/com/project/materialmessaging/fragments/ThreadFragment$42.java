package com.project.materialmessaging.fragments;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.classes.ScheduledMessage;
import com.project.materialmessaging.managers.MessageManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class ThreadFragment$42 implements Runnable {
    final /* synthetic */ ThreadFragment fragment;
    final /* synthetic */ int val$dayOfMonth;
    final /* synthetic */ int val$hourOfDay;
    final /* synthetic */ int val$minute;
    final /* synthetic */ int val$monthOfYear;
    final /* synthetic */ String val$telephones;
    final /* synthetic */ int val$year;

    ThreadFragment$42(ThreadFragment threadFragment, int i, int i2, int i3, int i4, int i5, String str) {
        this.fragment = threadFragment;
        this.val$hourOfDay = i;
        this.val$minute = i2;
        this.val$year = i3;
        this.val$monthOfYear = i4;
        this.val$dayOfMonth = i5;
        this.val$telephones = str;
    }

    /**
     * Builds the send time from the picked fields, saves the scheduled message, registers it with
     * the job scheduler under its saved id, then resets the composer.
     */
    public void run() {
        Calendar cal = Calendar.getInstance();
        // Calendar fields 11, 12, 1, 2 and 5 are HOUR_OF_DAY, MINUTE, YEAR, MONTH and
        // DAY_OF_MONTH. MONTH is zero-based, so monthOfYear 0 means January. Seconds and
        // milliseconds keep their current values.
        cal.set(11, this.val$hourOfDay);
        cal.set(12, this.val$minute);
        cal.set(1, this.val$year);
        cal.set(2, this.val$monthOfYear);
        cal.set(5, this.val$dayOfMonth);
        String name = ThreadFragment.class.getSimpleName();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Day of month in Calendar: ").append(cal.get(5));
        long futureTimeMillis = cal.getTimeInMillis();
        // Reads rawUri.toString(), so MessageManager's rawUri must be non-null here or this
        // throws.
        ScheduledMessage scheduledMessage = new ScheduledMessage(this.fragment.mEditor.getText().toString(), this.val$telephones, futureTimeMillis, MessageManager.sInstance.rawUri.toString(), MessageManager.sInstance.mMimeType);
        scheduledMessage.save();
        // save() must run first so getId() returns the stored row's id for the job.
        this.fragment.sendToJobScheduler(futureTimeMillis, scheduledMessage.getId());
        // In this pattern "F" is day-of-week-in-month, not day of month.
        SimpleDateFormat df = new SimpleDateFormat("MMM F yyyy, h:mm a", Locale.getDefault());
        name = ThreadFragment.class.getSimpleName();
        stringBuilder = new StringBuilder();
        stringBuilder.append("Message scheduled for: ").append(df.format(new Date(scheduledMessage.mDate)));
        EventBus.getDefault().post(new LocalNotification(this.fragment.mActivity.getString(R.string.message_scheduled)));
        this.fragment.clearMessage();
        this.fragment.mActivity.hideProgress();
    }
}
