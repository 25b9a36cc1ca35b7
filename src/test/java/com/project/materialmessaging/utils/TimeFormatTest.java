/*
 * Checks which parts TimeFormat.go includes for a time today, earlier this year and in an older
 * year, and for the full format. The dates are built from the current day so the cases hold
 * whenever the test runs.
 */
package com.project.materialmessaging.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void todayShowsTimeThisYearShowsDayOlderShowsYear() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 13);
        today.set(Calendar.MINUTE, 47);
        String time = TimeFormat.go(mContext, today.getTimeInMillis(), false);
        assertTrue(time, time.contains(":47"));
        assertFalse(time, time.contains(shortMonth(today)));

        Calendar thisYear = Calendar.getInstance();
        // Day 1 of the year, or day 2 when today is 1 January, gives a date this year that is not
        // today and that always falls in January.
        thisYear.set(Calendar.DAY_OF_YEAR, thisYear.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        String day = TimeFormat.go(mContext, thisYear.getTimeInMillis(), false);
        assertTrue(day, day.contains("Jan"));
        // A date earlier this year may show neither a clock time nor the year.
        assertFalse(day, day.contains(":") || day.contains(Integer.toString(thisYear.get(Calendar.YEAR))));

        Calendar old = Calendar.getInstance();
        // 15 March 2001 at 10:30 lies in an earlier year, so the year shows and the time does not.
        old.set(2001, Calendar.MARCH, 15, 10, 30);
        String date = TimeFormat.go(mContext, old.getTimeInMillis(), false);
        assertTrue(date, date.contains("2001"));
        assertFalse(date, date.contains(":30"));
    }

    @Test
    public void fullFormatShowsDateAndTime() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 12);
        String full = TimeFormat.go(mContext, today.getTimeInMillis(), true);
        assertTrue(full, full.contains(":12") && full.contains(shortMonth(today)));
    }

    private static String shortMonth(Calendar calendar) {
        // Names come from Locale.US, so the asserts expect English short month names such as Jan
        // in TimeFormat's output.
        return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
    }
}
