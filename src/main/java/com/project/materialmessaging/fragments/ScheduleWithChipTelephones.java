/*
 * Keeps the date and time the user picked while the telephones are read from the recipient chips.
 * It then schedules the message for those telephones through the thread fragment.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.listeners.GetTelephonesFromChips;

class ScheduleWithChipTelephones implements GetTelephonesFromChips {
    final ThreadFragment fragment;
    final int dayOfMonth;
    final int hourOfDay;
    final int minute;
    final int monthOfYear;
    final int year;

    /**
     * The parameter order is hour and minute first, then year, month and day; scheduleMessage
     * takes them in that same order.
     */
    ScheduleWithChipTelephones(ThreadFragment threadFragment, int hourOfDay, int minute, int year, int monthOfYear, int dayOfMonth) {
        this.fragment = threadFragment;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    public void onTelephonesRetrieved(String telephones) {
        this.fragment.scheduleMessage(this.hourOfDay, this.minute, this.year, this.monthOfYear, this.dayOfMonth, telephones);
    }
}
