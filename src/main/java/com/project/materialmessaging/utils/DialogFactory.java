package com.project.materialmessaging.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.project.materialmessaging.R;

/**
 * Builds the app's plain informational dialogs.
 */
public class DialogFactory {

    /**
     * The legal notices (the licences of the libraries the app ships) under the given title, in
     * the drawer's dialog theme. The caller shows it.
     */
    public static Dialog createLegalDialog(Context context, String title) {
        // The theme is given to the builder itself, so the title, message and button all take it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(R.string.legal_message);
        // A null listener only dismisses the dialog; nothing else happens on OK.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
