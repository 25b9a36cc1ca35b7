/*
 * Looks up a phone number's contact id, display name and photo URI. It then schedules a recipient
 * chip for that number after the user's animation delay.
 */
package com.project.materialmessaging.fragments;

import android.net.Uri;

import com.project.materialmessaging.utils.ContactUtils;
import com.project.materialmessaging.utils.Preferences;

class RecipientLookupRunnable implements Runnable {
    final ThreadFragment fragment;
    final String telephone;

    RecipientLookupRunnable(ThreadFragment threadFragment, String telephone) {
        this.fragment = threadFragment;
        this.telephone = telephone;
    }

    public void run() {
        int contactId = ContactUtils.contactIdFromNumber(this.fragment.mActivity, this.telephone);
        String name = ContactUtils.contactNameFromNumber(this.fragment.mActivity, this.telephone);
        // The photo URI comes from the id found above, so the id lookup must come first.
        Uri photo = ContactUtils.photoUriFromContactId(this.fragment.mActivity, contactId, false, true);
        // The delay is read from the animation delay preference each time this runs.
        this.fragment.mHandler.postDelayed(new AddRecipientChipRunnable(this, name, photo), Preferences.sInstance.getAnimationDelay().milliseconds());
    }
}
