package com.project.materialmessaging.fragments.callbacks;

/**
 * Run once by an adapter when its cursor changes, then dropped.
 */
public interface CursorChangeCallback {
    /**
     * As the adapter drops the callback after one call, an implementer must register again to hear
     * a later change.
     */
    void onCursorChanged();
}
