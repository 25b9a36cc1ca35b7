/*
 * Wraps an AlertDialog.Builder and a ColorPickerView made from that builder's themed context. The
 * chained setters configure either the picker view or the dialog buttons, and build() puts the
 * view in a padded frame and creates the dialog. Call build() last, since it is the step that
 * attaches the view.
 */
package com.project.materialmessaging.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds an alert dialog around a ColorPickerView. The positive button's listener receives the
 * selected colour as its second argument instead of the button id.
 */
public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder mBuilder;
    private final ColorPickerView mColorPickerView;

    private ColorPickerDialogBuilder(Context context, int theme) {
        mBuilder = new AlertDialog.Builder(context, theme);
        // The view is created from the builder's context, not the caller's, so it is drawn with
        // the dialog theme passed to the builder.
        mColorPickerView = new ColorPickerView(mBuilder.getContext());
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        mColorPickerView.setInitialColor(color);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        mColorPickerView.setWheelType(wheelType);
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        mColorPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener onColorChosen) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the positive button still closes the dialog, as AlertDialog
                // buttons do by default, but no colour is reported.
                if (onColorChosen != null) {
                    // The colour is read when the button is clicked, so it reflects the user's
                    // last choice on the wheel.
                    onColorChosen.onClick(dialog, mColorPickerView.getSelectedColor());
                }
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public ColorPickerDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNeutralButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        Context context = mBuilder.getContext();
        // Converts 24 dp to pixels. For example, at a density of 2.0 this is 48 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        // The bottom padding is 0 because the dialog's buttons sit directly under the picker.
        frame.setPadding(padding, padding, padding, 0);
        frame.addView(mColorPickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // A view can have only one parent, so each builder should be built only once: a second
        // call would try to add mColorPickerView to a new frame.
        mBuilder.setView(frame);
        return mBuilder.create();
    }
}
