/*
 * Lets the user delete SMS messages older than a chosen age. The dialog holds a spinner whose
 * position picks a cutoff of one, six or twelve months before now. On OK, the work runs on the
 * shared executor in a fixed order: show progress, compute the cutoff in epoch milliseconds,
 * delete rows from the Telephony SMS provider dated at or before it, hide progress, then post a
 * LocalNotification on the default EventBus. Only Telephony.Sms rows are targeted by the delete.
 * Cancel does nothing.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class OldMessagesFragment extends DialogFragment {
    Messager mActivity;

    /**
     * No arguments are needed, because the age is chosen inside the dialog.
     */
    public static OldMessagesFragment newInstance() {
        return new OldMessagesFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Messager) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.old_messages_title);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16dp on the left, top and right and zero at the bottom.
        layout.setPadding(ViewUtils.dipToPixels(mActivity, 16), ViewUtils.dipToPixels(mActivity, 16), ViewUtils.dipToPixels(mActivity, 16), 0);
        final Spinner spinner = new Spinner(mActivity);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Entries come from R.array.old_messages_array, and the click handler reads positions 0, 1
        // and 2 as one month, six months and one year, so the array must list them in that order.
        spinner.setAdapter(ArrayAdapterBuilder.createFromResource(mActivity, R.array.old_messages_array, R.layout.spinner_adapter));
        layout.addView(spinner);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // Spinner positions that the switch below maps to cutoffs.
            private static final int MONTH = 0;
            private static final int SIX_MONTHS = 1;
            private static final int ONE_YEAR = 2;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete can touch many provider rows, so it runs on the shared executor
                // instead of in the click handler.
                ExecutorManager.mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is shown before the cutoff is computed and hidden only after
                        // the delete returns.
                        mActivity.showProgress();
                        String time = "";
                        switch (spinner.getSelectedItemPosition()) {
                            case MONTH:
                                // Calendar.add clamps the day of month: on 31 March at 10:00, one
                                // month back gives 28 or 29 February at 10:00, not a day in early
                                // March.
                                Calendar month = Calendar.getInstance();
                                month.add(Calendar.MONTH, -1);
                                time = Long.toString(month.getTimeInMillis());
                                break;
                            case SIX_MONTHS:
                                Calendar sixMonths = Calendar.getInstance();
                                sixMonths.add(Calendar.MONTH, -6);
                                time = Long.toString(sixMonths.getTimeInMillis());
                                break;
                            case ONE_YEAR:
                                Calendar year = Calendar.getInstance();
                                // Twelve months back lands on the same day and time one year
                                // earlier, apart from 29 February, which clamps to 28 February.
                                year.add(Calendar.MONTH, -12);
                                time = Long.toString(year.getTimeInMillis());
                                break;
                        }
                        // Deletes every SMS row whose date is at or before the cutoff. The cutoff
                        // is passed as a string bound to the single placeholder.
                        SqliteWrapper.delete(mActivity, mActivity.getContentResolver(), Telephony.Sms.CONTENT_URI, "date<=?", new String[]{time});
                        mActivity.hideProgress();
                        // The completion notice is posted only after the delete call has returned
                        // and progress is hidden.
                        EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.finished_deleting)));
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppCompatDialogAnimation;
        return dialog;
    }

    /**
     * An IllegalStateException from the fragment manager is caught and printed, and the dialog is
     * then not shown.
     */
    public void show(Messager activity) {
        try {
            show(activity.getSupportFragmentManager(), OldMessagesFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
