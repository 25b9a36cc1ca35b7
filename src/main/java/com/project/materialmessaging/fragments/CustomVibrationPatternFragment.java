/*
 * Shows a dialog with a single text field for editing a custom vibration pattern, either the
 * app-wide default or the pattern for one thread. The thread id comes from the fragment arguments,
 * and -1 means the default. onCreateDialog prefills the field from Preferences for that target,
 * and the OK button writes the typed text back on the shared executor. show posts the fragment
 * transaction to the main thread through a Handler created in the constructor.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.RobotoEditText;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ViewUtils;

public class CustomVibrationPatternFragment extends DialogFragment {

    private static final String THREAD_ID = "THREAD_ID";

    private Messager mActivity;
    /**
     * -1 selects the default pattern; any other value names the thread whose pattern is read and
     * written.
     */
    int mThreadId;
    private Handler mHandler;

    public CustomVibrationPatternFragment() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * No THREAD_ID is stored, so onCreate falls back to -1 and the dialog edits the default
     * pattern.
     */
    public static CustomVibrationPatternFragment newInstance() {
        CustomVibrationPatternFragment customVibrationPatternFragment = new CustomVibrationPatternFragment();

        Bundle arguments = new Bundle();

        customVibrationPatternFragment.setArguments(arguments);

        return customVibrationPatternFragment;
    }

    public static CustomVibrationPatternFragment newInstance(int threadId) {
        CustomVibrationPatternFragment customVibrationPatternFragment = new CustomVibrationPatternFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(THREAD_ID, threadId);

        customVibrationPatternFragment.setArguments(arguments);

        return customVibrationPatternFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (Messager) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 fallback matters because getInt with no default would return 0, and 0 would then
        // be treated as a thread id.
        mThreadId = getArguments().getInt(THREAD_ID, -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        LinearLayout linearLayout = new LinearLayout(mActivity);
        // Pads 16 dp on the left, top and right and none at the bottom, each converted to pixels
        // for the current screen density.
        linearLayout.setPadding(ViewUtils.dipToPixels(mActivity, 16), ViewUtils.dipToPixels(mActivity, 16), ViewUtils.dipToPixels(mActivity, 16), 0);

        final RobotoEditText text = new RobotoEditText(mActivity);
        text.setHint(R.string.custom_vibration_pattern_description);

        // A saved pattern is placed in the field only when it is non-empty, so the hint stays
        // visible otherwise; the cursor is then moved to the end of the text.
        if (mThreadId == -1) {
            if (!TextUtils.isEmpty(Preferences.sInstance.getCustomDefaultVibrationPattern())) {
                text.setText(Preferences.sInstance.getCustomDefaultVibrationPattern());
                text.setSelection(text.getText().length());
            }
        }
        else {
            if (!TextUtils.isEmpty(Preferences.sInstance.getCustomThreadSpecificVibrationPattern(mThreadId))) {
                text.setText(Preferences.sInstance.getCustomThreadSpecificVibrationPattern(mThreadId));
                text.setSelection(text.getText().length());
            }
        }

        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        linearLayout.addView(text);

        builder.setView(linearLayout);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference write runs off the main thread, and the field's text is read when
                // the task runs, not at the moment OK is pressed.
                ExecutorManager.mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mThreadId == -1) {
                            Preferences.sInstance.setCustomDefaultVibrationPattern(text.getText().toString());
                        }
                        else {
                            Preferences.sInstance.setCustomThreadSpecificVibrationPattern(mThreadId, text.getText().toString());
                        }
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.test, null);

        Dialog dialog = builder.create();

        dialog.getWindow().getAttributes().windowAnimations = R.style.MessagerDialogAnimation;

        return dialog;
    }

    public void show(final Messager activity) {
        // Posting defers the add until the main looper runs it, so show may be called from any
        // thread; an IllegalStateException from commit is printed and the dialog is not added.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.add(CustomVibrationPatternFragment.this, CustomVibrationPatternFragment.class.getSimpleName());
                    transaction.commit();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
