/*
 * Sets the thread view's background to the default drawable for the app tint preference and brings
 * the editor items back to full alpha. The drawable is chosen from four tint cases. A failure
 * while applying it is printed, not thrown.
 */
package com.project.materialmessaging.fragments;

import android.graphics.drawable.Drawable;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

class TintBackgroundUpdater implements Runnable {
    final ThreadFragment fragment;
    Drawable background;

    TintBackgroundUpdater(ThreadFragment threadFragment) {
        fragment = threadFragment;
    }

    @Override
    public void run() {
        // A tint outside these four cases leaves background unchanged, which is null on this
        // object's first run. That value is then passed to setImageDrawable.
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
                background = fragment.mActivity.getDrawable(R.drawable.thread_default_light);
                break;
            case GRAY:
                background = fragment.mActivity.getDrawable(R.drawable.thread_default_gray);
                break;
            case LIGHT_GRAY:
                background = fragment.mActivity.getDrawable(R.drawable.thread_default_light_gray);
                break;
            case DARK:
                background = fragment.mActivity.getDrawable(R.drawable.thread_default_dark);
                break;
        }

        try {
            fragment.setEditorItemsAlpha(1);
            fragment.mThreadBackground.setImageDrawable(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
