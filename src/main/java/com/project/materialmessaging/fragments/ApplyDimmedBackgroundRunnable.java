/*
 * Dims the thread editor's items to 80% opacity and shows the tint updater's background drawable
 * behind the thread.
 */
package com.project.materialmessaging.fragments;

class ApplyDimmedBackgroundRunnable implements Runnable {
    final TintBackgroundUpdater tintBackgroundUpdater;

    ApplyDimmedBackgroundRunnable(TintBackgroundUpdater tintBackgroundUpdater) {
        this.tintBackgroundUpdater = tintBackgroundUpdater;
    }

    public void run() {
        // Any exception is printed and dropped, so a failure in either step does not propagate out
        // of the posted runnable.
        try {
            this.tintBackgroundUpdater.fragment.setEditorItemsAlpha(0.8f);
            this.tintBackgroundUpdater.fragment.mThreadBackground.setImageDrawable(this.tintBackgroundUpdater.background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
