package com.project.materialmessaging.listeners;

import java.util.ArrayList;

/**
 * Interface used to handle when a thread's MMS message parts are retrieved
 */
public interface MmsPartsListener {
    void onMmsPartsRetrieved(ArrayList parts);
}
