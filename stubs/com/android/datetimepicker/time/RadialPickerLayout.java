// Stand-in for the time picker view of the com.android.datetimepicker library, which is not served
// on Maven Central: a small working replacement that wraps the platform TimePicker.
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Holds the hour and minute being picked in a TimePickerDialog.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        mTimePicker = new TimePicker(context);
        addView(mTimePicker);
    }

    void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        mTimePicker.setIs24HourView(is24HourMode);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
    }

    public int getHours() {
        return mTimePicker.getHour();
    }

    public int getMinutes() {
        return mTimePicker.getMinute();
    }
}
