package com.project.materialmessaging.fragments;

import android.net.Uri;

import com.project.materialmessaging.utils.ContactUtils;
import com.project.materialmessaging.utils.Preferences;

class ThreadFragment$28 implements Runnable {
    final /* synthetic */ ThreadFragment fragment;
    final /* synthetic */ String val$telephone;

    ThreadFragment$28(ThreadFragment threadFragment, String str) {
        this.fragment = threadFragment;
        this.val$telephone = str;
    }

    /**
     * The three contact lookups run in this runnable and their results go to the handler, so the
     * chip is added from the handler's thread.
     */
    public void run() {
        int contactId = ContactUtils.contactIdFromNumber(this.fragment.mActivity, this.val$telephone);
        String name = ContactUtils.contactNameFromNumber(this.fragment.mActivity, this.val$telephone);
        Uri photo = ContactUtils.photoUriFromContactId(this.fragment.mActivity, contactId, false, true);
        // The delay of one animation interval lets the opening animation finish before the chip
        // appears.
        this.fragment.mHandler.postDelayed(new ThreadFragment$28$1(this, name, photo), Preferences.sInstance.getAnimationDelay().milliseconds());
    }
}
