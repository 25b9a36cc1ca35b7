/*
 * Positive action of a discard dialog: drops the pending attachment state and typed text, then
 * leaves the thread through the activity's back handling.
 */
package com.project.materialmessaging.fragments;

import android.content.DialogInterface;

import com.project.materialmessaging.managers.MessageManager;

class DiscardMessageClickListener implements DialogInterface.OnClickListener {
    final ThreadFragment fragment;

    DiscardMessageClickListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        MessageManager.sInstance.clear();
        this.fragment.mEditor.setText("");
        // Runs last, after the composer is empty.
        this.fragment.mActivity.onBackPressed();
    }
}
