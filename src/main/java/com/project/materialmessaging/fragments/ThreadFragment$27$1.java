package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.ContactImageListener;

class ThreadFragment$27$1 implements ContactImageListener {
    final /* synthetic */ ThreadFragment$27 callback;

    ThreadFragment$27$1(ThreadFragment$27 threadFragment$27) {
        this.callback = threadFragment$27;
    }

    /**
     * The image callback may arrive off the main thread, so the follow-up work is posted to the
     * fragment's handler.
     */
    public void contactImageRetrieved() {
        this.callback.fragment.mHandler.post(new ThreadFragment$27$1$1(this));
    }
}
