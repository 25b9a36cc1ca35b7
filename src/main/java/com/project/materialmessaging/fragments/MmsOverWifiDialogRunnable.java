/*
 * Shows a one-button notice titled with the app name when MmsOverWifiCheckedListener's delayed
 * post runs; the OK button has no listener, so tapping it only dismisses the dialog.
 */
package com.project.materialmessaging.fragments;

import android.app.AlertDialog;
import android.app.Dialog;

import com.project.materialmessaging.R;

final class MmsOverWifiDialogRunnable implements Runnable {

    final MmsOverWifiCheckedListener listener;

    MmsOverWifiDialogRunnable(MmsOverWifiCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.fragment.mContext, R.style.CustomDialogTheme);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.mms_over_wifi_dialog_text);
        builder.setPositiveButton(android.R.string.ok, null);
        Dialog dialog = builder.create();
        // The animation style is set between create() and show(), since the dialog's window exists
        // only after create().
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

}
