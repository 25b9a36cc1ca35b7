package com.project.materialmessaging.listeners;

/**
 * Interface used when a new contact has manually been added
 */
public interface OnContactsUpdatedFromChipsListener {
    void updatedFromChips();
}
