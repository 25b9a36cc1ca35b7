/*
 * Relabels the time picker dialog's done button with the app's "set" string. It reaches the
 * dialog's mDoneButton field by reflection.
 */
package com.project.materialmessaging.fragments;

import android.widget.TextView;

import com.android.datetimepicker.time.TimePickerDialog;
import com.project.materialmessaging.R;

import java.lang.reflect.Field;

class TimePickerDoneLabelRunnable implements Runnable {
    final ThreadFragment fragment;
    final TimePickerDialog timePickerDialog;

    TimePickerDoneLabelRunnable(ThreadFragment threadFragment, TimePickerDialog timePickerDialog) {
        this.fragment = threadFragment;
        this.timePickerDialog = timePickerDialog;
    }

    public void run() {
        try {
            Field field = TimePickerDialog.class.getDeclaredField("mDoneButton");
            // setAccessible lets the read succeed even when the field is not public.
            field.setAccessible(true);
            ((TextView) field.get(this.timePickerDialog)).setText(R.string.set);
        } catch (Exception e) {
            // A missing field or a value that is not a TextView ends here, and the label is left
            // unchanged.
            e.printStackTrace();
        }
    }
}
