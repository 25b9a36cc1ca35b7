package com.project.materialmessaging.listeners;

/**
 * Interface used for when the navigation drawer changes state
 */
public interface DrawerListener {
    void onDrawerClosed();
    void onDrawerOpened();
}
