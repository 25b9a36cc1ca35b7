/*
 * Loads a background image saved for this thread and fades it in behind the thread view. run
 * decodes the file, then posts the view changes to the fragment's handler, where the image appears
 * and the editor items are hidden until the fade ends. If the file is missing or any step throws,
 * run shows the fragment's default background instead.
 */
package com.project.materialmessaging.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import java.io.File;

class BackgroundLoader implements Runnable {
    final ThreadFragment fragment;
    Drawable background;

    BackgroundLoader(ThreadFragment threadFragment) {
        fragment = threadFragment;
    }

    @Override
    public void run() {
        try {
            // The file name is the fixed prefix followed by the thread id, so thread id 42 gives
            // "backround42" in the files directory.
            File file = new File(fragment.mActivity.getFilesDir(), "backround" + fragment.mThread.id);
            if (!file.exists())
                throw new Exception();
            background = Drawable.createFromPath(file.getAbsolutePath());
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Editor items start invisible and only return to full alpha in
                    // onAnimationEnd, after the 300 ms fade to alpha 1.
                    fragment.setEditorItemsAlpha(0);
                    fragment.mThreadBackground.setImageDrawable(background);
                    fragment.mThreadBackground.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fragment.setEditorItemsAlpha(1);
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            fragment.setDefaultBackground();
        }
    }
}
