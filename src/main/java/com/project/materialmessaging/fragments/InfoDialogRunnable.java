/*
 * Builds and shows the info dialog when DialogInfoClickListener's delayed post runs, using a
 * custom TextView as the body so the message gets its own font, padding, size and selectable text.
 */
package com.project.materialmessaging.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.ViewUtils;

final class InfoDialogRunnable implements Runnable {

    final DialogInfoClickListener listener;

    InfoDialogRunnable(DialogInfoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.fragment.mContext, R.style.CustomDialogTheme);
        builder.setTitle(R.string.info);
        // Built from builder.getContext(), the context carrying CustomDialogTheme, so the view
        // resolves its theme attributes from the dialog theme.
        TextView message = new TextView(builder.getContext());
        message.setTypeface(Typeface.createFromAsset(listener.fragment.mContext.getAssets(), "roboto_thin.ttf"));
        // Padding is 24 dp left and right, 18 dp top and none at the bottom, each converted to
        // pixels for the screen density.
        message.setPadding(ViewUtils.dipToPixels(listener.fragment.mContext, 24.0F), ViewUtils.dipToPixels(listener.fragment.mContext, 18.0F), ViewUtils.dipToPixels(listener.fragment.mContext, 24.0F), 0);
        message.setTextSize(14);
        message.setTextColor(Color.BLACK);
        message.setText(R.string.download_info);
        message.setTextIsSelectable(true);
        builder.setView(message);
        builder.setPositiveButton(android.R.string.ok, null);
        Dialog dialog = builder.create();
        // The animation style is set after create(), when the window exists, and before show(), so
        // it applies as the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

}
