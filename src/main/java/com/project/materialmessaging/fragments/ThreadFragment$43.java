package com.project.materialmessaging.fragments;

import com.project.materialmessaging.listeners.GetTelephonesFromChips;

class ThreadFragment$43 implements GetTelephonesFromChips {
    final /* synthetic */ ThreadFragment fragment;
    final /* synthetic */ int val$dayOfMonth;
    final /* synthetic */ int val$hourOfDay;
    final /* synthetic */ int val$minute;
    final /* synthetic */ int val$monthOfYear;
    final /* synthetic */ int val$year;

    ThreadFragment$43(ThreadFragment threadFragment, int i, int i2, int i3, int i4, int i5) {
        this.fragment = threadFragment;
        this.val$hourOfDay = i;
        this.val$minute = i2;
        this.val$year = i3;
        this.val$monthOfYear = i4;
        this.val$dayOfMonth = i5;
    }

    /**
     * Forwards the picked date and time with the recipients resolved from the chips.
     */
    public void onTelephonesRetrieved(String telephones) {
        this.fragment.scheduleMessage(this.val$hourOfDay, this.val$minute, this.val$year, this.val$monthOfYear, this.val$dayOfMonth, telephones);
    }
}
