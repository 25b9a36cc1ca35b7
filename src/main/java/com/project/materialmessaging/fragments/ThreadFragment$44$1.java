package com.project.materialmessaging.fragments;

class ThreadFragment$44$1 implements Runnable {
    final /* synthetic */ TintBackgroundUpdater callback;

    ThreadFragment$44$1(TintBackgroundUpdater threadFragment$44) {
        this.callback = threadFragment$44;
    }

    /**
     * Failures while dimming the editor items (alpha 0.8) or setting the background are caught and
     * logged instead of thrown.
     */
    public void run() {
        try {
            this.callback.fragment.setEditorItemsAlpha(0.8f);
            this.callback.fragment.mThreadBackground.setImageDrawable(this.callback.background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
