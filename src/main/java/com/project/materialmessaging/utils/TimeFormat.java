package com.project.materialmessaging.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Formats message and conversation dates for display.
 */
public class TimeFormat {

    /**
     * A date of today shows its time, a date earlier this year its day and month, an older date
     * its numeric date with the year. fullFormat adds the date and time in every case. The time
     * follows the device's 12/24 hour setting.
     */
    public static String go(Context context, long when, boolean fullFormat) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();

        // Whether the year shows is decided here, so DateUtils is told explicitly either way.
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

        // The year is compared first, so DAY_OF_YEAR is only compared within one year. 5 March of
        // last year never counts as today.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR;
        }

        // fullFormat only adds flags, so the year choice above stands. Example: a full date of
        // today still shows no year.
        if (fullFormat) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }

        return DateUtils.formatDateTime(context, when, flags);
    }
}
