/*
 * Focuses the message editor and asks the activity to show the keyboard for it. Does nothing while
 * the editor is still null.
 */
package com.project.materialmessaging.fragments;

class ShowKeyboardRunnable implements Runnable {
    final ThreadFragment fragment;

    ShowKeyboardRunnable(ThreadFragment threadFragment) {
        fragment = threadFragment;
    }

    @Override
    public void run() {
        if (fragment.mEditor != null) {
            fragment.mEditor.requestFocus();
            fragment.mActivity.showKeyboard(fragment.mEditor);
        }
    }
}
