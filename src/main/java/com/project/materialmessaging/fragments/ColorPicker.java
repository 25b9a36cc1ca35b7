/*
 * Fragment showing a color wheel dialog that stores the chosen color in Preferences as a thread
 * LED color, the default LED color or a contact color. The newInstance overloads put the initial
 * color, an optional thread id and the target type into the arguments. onCreate reads them back,
 * and onCreateDialog uses the type to decide which setter OK calls and which clear method the
 * neutral button calls. Cancel writes nothing.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.flask.colorpicker.ColorPickerView;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.ColorPickerDialogBuilder;
import com.project.materialmessaging.utils.Preferences;

public class ColorPicker extends DialogFragment {

    /**
     * Selects which preference the OK and Clear buttons act on.
     */
    public enum Type {
        THREAD_LED, DEFAULT_LED, THREAD_COLOR
    }

    /**
     * Argument keys shared by the newInstance overloads and the reads in onCreate and
     * onCreateDialog.
     */
    private static final String OLD_COLOR = "OLD_COLOR";
    private static final String THREAD_ID = "THREAD_ID";
    private static final String TYPE = "TYPE";
    /**
     * Is 0 when the instance came from the overload without a thread id, because Bundle.getInt
     * returns 0 for a missing key.
     */
    int mThreadId;
    Type mType;
    private Messager mActivity;

    /**
     * Without a type, this overload targets THREAD_LED.
     */
    public static ColorPicker newInstance(int defaultColor, int threadId) {
        ColorPicker picker = new ColorPicker();
        Bundle arguments = new Bundle();
        arguments.putInt(OLD_COLOR, defaultColor);
        arguments.putInt(THREAD_ID, threadId);
        arguments.putSerializable(TYPE, Type.THREAD_LED);
        picker.setArguments(arguments);
        return picker;
    }

    public static ColorPicker newInstance(int defaultColor, int threadId, Type type) {
        ColorPicker picker = new ColorPicker();
        Bundle arguments = new Bundle();
        arguments.putInt(OLD_COLOR, defaultColor);
        arguments.putInt(THREAD_ID, threadId);
        arguments.putSerializable(TYPE, type);
        picker.setArguments(arguments);
        return picker;
    }

    /**
     * Stores no thread id. That suits DEFAULT_LED, the only type whose setter and clear call take
     * no thread id.
     */
    public static ColorPicker newInstance(int defaultColor, Type type) {
        ColorPicker picker = new ColorPicker();
        Bundle arguments = new Bundle();
        arguments.putInt(OLD_COLOR, defaultColor);
        arguments.putSerializable(TYPE, type);
        picker.setArguments(arguments);
        return picker;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Messager) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here ensures mThreadId and mType are set before onCreateDialog
        // runs its switches.
        mThreadId = getArguments().getInt(THREAD_ID);
        mType = (Type) getArguments().getSerializable(TYPE);
    }

    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder passes the chosen color as the second click argument.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedColor) {
                // Routes the color to the matching preference. For example, THREAD_COLOR with
                // thread id 7 calls setContactColor(selectedColor, 7).
                switch (mType) {
                    case THREAD_LED:
                        Preferences.sInstance.setThreadsLedColor(selectedColor, mThreadId);
                        break;
                    case DEFAULT_LED:
                        Preferences.sInstance.setDefaultLedColor(selectedColor);
                        break;
                    case THREAD_COLOR:
                        Preferences.sInstance.setContactColor(selectedColor, mThreadId);
                        break;
                }
            }
        };

        // The wheel opens at the previous color from the OLD_COLOR argument, so pressing OK
        // without moving it stores that same color again.
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(mActivity, R.style.AlertDialogTheme)
                .initialColor(getArguments().getInt(OLD_COLOR))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12);

        // Only OK passes a color to the listener. Cancel has a null listener, so it dismisses
        // without writing anything.
        builder.setPositiveButton("ok", listener);
        builder.setNegativeButton(mActivity.getString(android.R.string.cancel), null);

        // Each type gets a Clear button that removes the same preference OK would set. It calls
        // dismiss itself after clearing.
        switch (mType) {
            case THREAD_LED:
                builder.setNeutralButton(mActivity.getString(R.string.methods_clear), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                        Preferences.sInstance.clearThreadsLedColor(mThreadId);
                        dismiss();
                    }
                });
                break;
            case DEFAULT_LED:
                builder.setNeutralButton(mActivity.getString(R.string.methods_clear), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                        Preferences.sInstance.clearDefaultLedColor();
                        dismiss();
                    }
                });
                break;
            case THREAD_COLOR:
                builder.setNeutralButton(mActivity.getString(R.string.methods_clear), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                        Preferences.sInstance.clearContactColor(mThreadId);
                        dismiss();
                    }
                });
                break;
        }

        Dialog dialog = builder.build();
        // Sets the window animation before the built dialog is returned.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MessagerDialogAnimation;
        return dialog;
    }

    /**
     * Adds the dialog under its own class name. An IllegalStateException from the fragment manager
     * is caught and printed, so the dialog is then not shown.
     */
    public void show(Messager activity) {
        try {
            super.show(activity.getSupportFragmentManager(), ColorPicker.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
