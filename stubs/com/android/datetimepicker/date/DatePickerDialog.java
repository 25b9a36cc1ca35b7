// Stand-in for the date picker dialog of the com.android.datetimepicker library, which is not
// served on Maven Central: a small working replacement around the platform DatePicker.
package com.android.datetimepicker.date;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a date picker and a done button; done hands the picked year, month (0-11) and day to the
 * listener and closes the dialog. The date is kept in fields and saved state, so callers may use
 * the arguments for their own values.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "date_picker_year";
    private static final String KEY_MONTH = "date_picker_month";
    private static final String KEY_DAY = "date_picker_day";

    private OnDateSetListener mCallback;
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private DatePicker mDatePicker;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallback = callback;
        dialog.mYear = year;
        dialog.mMonthOfYear = monthOfYear;
        dialog.mDayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt(KEY_YEAR);
            mMonthOfYear = savedInstanceState.getInt(KEY_MONTH);
            mDayOfMonth = savedInstanceState.getInt(KEY_DAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        // In this stub, dates are picked with the platform DatePicker, unlike the library dialog,
        // which draws its own header, month day list and year list and offers further setters such
        // as a year range.
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.updateDate(mYear, mMonthOfYear, mDayOfMonth);
        root.addView(mDatePicker);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView doneButton = new TextView(getActivity());
        doneButton.setText(android.R.string.ok);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setPadding(padding, padding, padding, padding);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDateSet(DatePickerDialog.this, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                }
                dismiss();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDatePicker != null) {
            mYear = mDatePicker.getYear();
            mMonthOfYear = mDatePicker.getMonth();
            mDayOfMonth = mDatePicker.getDayOfMonth();
        }
        outState.putInt(KEY_YEAR, mYear);
        outState.putInt(KEY_MONTH, mMonthOfYear);
        outState.putInt(KEY_DAY, mDayOfMonth);
    }
}
