package com.project.materialmessaging.listeners;

import java.util.ArrayList;

/**
 * Interface to listen to when contacts have been retrieved from the chips
 */
public interface GetContactsFromChips {
    /**
     * Called on the main thread with one lookup result per recipient chip, in chip order.
     */
    void onContactsObtained(ArrayList contacts);
}
