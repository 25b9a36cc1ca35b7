package com.project.materialmessaging.fragments.callbacks;

/**
 * Told when a thread's conversation image has been rebuilt.
 */
public interface ContactImageListener {
    /**
     * Carries no thread; the listener must already know which thread it watches.
     */
    void contactImageRetrieved();
}
