/*
 * Makes the keyboard's Send action act like tapping the send button by clicking that button in
 * code and consuming the event. Any other action returns false, so it keeps its default handling.
 */
package com.project.materialmessaging.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final ThreadFragment fragment;

    EditorActionListener(ThreadFragment threadFragment) {
        fragment = threadFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            fragment.mSend.performClick();
            return true;
        }

        return false;
    }
}
