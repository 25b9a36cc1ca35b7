// Stand-in for the time picker dialog of the com.android.datetimepicker library, which is not
// served on Maven Central: a small working replacement around the platform TimePicker.
package com.android.datetimepicker.time;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a time picker and a done button; done hands the picked hour (0-23) and minute to the
 * listener and closes the dialog.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour_view";

    private OnTimeSetListener mCallback;
    private int mHourOfDay;
    private int mMinute;
    private boolean mIs24HourMode;
    private RadialPickerLayout mTimePicker;
    private TextView mDoneButton;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mHourOfDay = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            mHourOfDay = savedInstanceState.getInt(KEY_HOUR);
            mMinute = savedInstanceState.getInt(KEY_MINUTE);
            mIs24HourMode = savedInstanceState.getBoolean(KEY_24_HOUR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code here, unlike the library's dialog, which inflates its own
        // layout with a header showing the time and AM/PM controls; this one has only the picker
        // and a done button.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        mTimePicker = new RadialPickerLayout(getActivity());
        mTimePicker.setTime(mHourOfDay, mMinute, mIs24HourMode);
        root.addView(mTimePicker);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mDoneButton = new TextView(getActivity());
        mDoneButton.setText(android.R.string.ok);
        mDoneButton.setGravity(Gravity.CENTER);
        mDoneButton.setPadding(padding, padding, padding, padding);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
                }
                dismiss();
            }
        });
        root.addView(mDoneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTimePicker != null) {
            mHourOfDay = mTimePicker.getHours();
            mMinute = mTimePicker.getMinutes();
        }
        outState.putInt(KEY_HOUR, mHourOfDay);
        outState.putInt(KEY_MINUTE, mMinute);
        outState.putBoolean(KEY_24_HOUR, mIs24HourMode);
    }
}
