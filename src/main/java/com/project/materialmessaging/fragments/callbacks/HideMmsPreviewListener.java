package com.project.materialmessaging.fragments.callbacks;

/**
 * Told once the attachment preview of the thread screen is hidden.
 */
public interface HideMmsPreviewListener {
    /**
     * Takes no arguments; the implementer knows which thread screen it belongs to.
     */
    void onPreviewHidden();
}
