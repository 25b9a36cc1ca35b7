/*
 * Once the contact image has been retrieved, posts the open-thread follow-up to the fragment's
 * handler, so it runs on the handler's thread after this callback returns.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.ContactImageListener;

class OpenThreadImageListener implements ContactImageListener {
    final OpenThreadRunnable openThreadRunnable;

    OpenThreadImageListener(OpenThreadRunnable openThreadRunnable) {
        this.openThreadRunnable = openThreadRunnable;
    }

    public void contactImageRetrieved() {
        this.openThreadRunnable.fragment.mHandler.post(new OpenThreadFollowUpRunnable(this));
    }
}
