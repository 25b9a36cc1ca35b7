/*
 * Schedules the composed message. It builds the send time from the picked date and time, then
 * saves a ScheduledMessage with the editor text, recipients, attachment URI and MIME type. The
 * record's id is then registered with the job scheduler. Finally it posts a confirmation
 * notification, clears the composer and hides the progress indicator.
 */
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

class SaveScheduledMessageRunnable implements Runnable {
    final ThreadFragment fragment;
    final int dayOfMonth;
    final int hourOfDay;
    final int minute;
    final int monthOfYear;
    final String telephones;
    final int year;

    SaveScheduledMessageRunnable(ThreadFragment threadFragment, int hourOfDay, int minute, int year, int monthOfYear, int dayOfMonth, String telephones) {
        this.fragment = threadFragment;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        this.telephones = telephones;
    }

    public void run() {
        // Starts from the current moment in the default time zone, and only the fields below are
        // replaced.
        Calendar cal = Calendar.getInstance();
        // MONTH is zero-based, so monthOfYear 0 means January. Seconds and
        // milliseconds keep their current values.
        cal.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
        cal.set(Calendar.MINUTE, this.minute);
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
        String name = ThreadFragment.class.getSimpleName();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Day of month in Calendar: ").append(cal.get(Calendar.DAY_OF_MONTH));
        // For example, monthOfYear 2, dayOfMonth 5, hourOfDay 14 and minute 30 give the 5th of
        // March at 14:30 local time, as milliseconds since the epoch.
        long futureTimeMillis = cal.getTimeInMillis();
        // rawUri must be non-null here because toString is called on it directly.
        ScheduledMessage scheduledMessage = new ScheduledMessage(this.fragment.mEditor.getText().toString(), this.telephones, futureTimeMillis, MessageManager.sInstance.rawUri.toString(), MessageManager.sInstance.mMimeType);
        scheduledMessage.save();
        // Uses the id of the record just saved, so this must follow save().
        this.fragment.sendToJobScheduler(futureTimeMillis, scheduledMessage.getId());
        SimpleDateFormat df = new SimpleDateFormat("MMM F yyyy, h:mm a", Locale.getDefault());
        name = ThreadFragment.class.getSimpleName();
        stringBuilder = new StringBuilder();
        stringBuilder.append("Message scheduled for: ").append(df.format(new Date(scheduledMessage.mDate)));
        EventBus.getDefault().post(new LocalNotification(this.fragment.mActivity.getString(R.string.message_scheduled)));
        // The composer is cleared only after the message is saved and scheduled.
        this.fragment.clearMessage();
        this.fragment.mActivity.hideProgress();
    }
}
