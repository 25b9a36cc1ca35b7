package com.project.materialmessaging.fragments.callbacks;

/**
 * The delete choice of a failed message's popup.
 */
public interface DeleteListener {
    /**
     * Carries no message; the implementer knows which failed message the popup was for.
     */
    void onDelete();
}
